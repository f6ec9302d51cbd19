/*
 * Runnable that, if the owner's callback is set, invokes it with the stored context and the
 * owner's signal info. It passes this context where NetworkRunnable passes the owner's host.
 */
package app.device;

import android.content.Context;

import kotlin.jvm.functions.Function2;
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
        final Function2 handler = (Function2) owner.callback;
        if (handler != null) {
            handler.invoke(context, owner.getSignalInfo());
        }
    }
}
