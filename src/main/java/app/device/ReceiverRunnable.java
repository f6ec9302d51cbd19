package app.device;

import android.content.Context;

import events.ActivityEventHandler;
import app.signal.ServiceHost;

public final class ReceiverRunnable implements Runnable {
    public final int mode;
    public final ServiceHost owner;
    public final Context context;

    public ReceiverRunnable(ServiceHost owner, Context context, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void run() {
        // Publishes with the context given at construction, not the owner's host. It is skipped
        // while no callback is set.
        final ActivityEventHandler handler = (ActivityEventHandler) owner.callback;
        if (handler != null) {
            handler.publishSignalInfo(context, owner.getSignalInfo());
        }
    }
}
