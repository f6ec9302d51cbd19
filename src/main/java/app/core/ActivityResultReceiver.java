/*
 * Holds at most one pending CallResult and completes it with null on whichever comes first: an
 * activity result with request code 17062003, or any broadcast reaching onReceive. The listener is
 * cleared before success is called, so a later event finds nothing to complete.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.car_launcher.MainActivity;

import io.flutter.plugin.common.PluginRegistry;

import response.CallResult;

public final class ActivityResultReceiver extends BroadcastReceiver implements PluginRegistry.ActivityResultListener {
    public static final String ACTION_SHARE_PICKED = "com.example.car_launcher.SHARE_PICKED";

    public final MainActivity activity;

    /**
     * Set by attach, which replaces any earlier pending listener without completing it.
     */
    public CallResult listener;

    public ActivityResultReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != 17062003) {
            // Returning false leaves other request codes to other result listeners.
            return false;
        } else {
            CallResult listener = this.listener;
            if (listener != null) {
                // The listener gets null whatever the result code or intent, once.
                this.listener = null;
                listener.success(null);
            }

            // The code is claimed even when no listener is pending.
            return true;
        }
    }

    public final void attach(CallResult listener) {
        this.listener = listener;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        CallResult listener = this.listener;
        if (listener != null) {
            this.listener = null;
            listener.success(null);
        }

    }
}
