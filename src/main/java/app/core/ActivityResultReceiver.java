package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.car_launcher.MainActivity;

import D1.m_2;
import E1.o_2;

public final class ActivityResultReceiver extends BroadcastReceiver implements o_2 {
    public final MainActivity activity;

    public m_2 listener;

    public ActivityResultReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean a(int requestCode, int resultCode, Intent intent) {
        // Only this request code is handled; false lets other handlers see the result.
        if (requestCode != 17062003) {
            return false;
        } else {
            m_2 listener = this.listener;
            if (listener != null) {
                // The listener gets null whatever the result code or intent.
                listener.c(null);
            }

            return true;
        }
    }

    public final void setListener(m_2 listener) {
        this.listener = listener;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Any broadcast to this receiver fires the same null callback as the activity result.
        m_2 listener = this.listener;
        if (listener != null) {
            listener.c(null);
        }

    }
}
