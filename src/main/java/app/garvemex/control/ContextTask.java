/*
 * Runnable that gives the ServiceHost's current signal info map, together with the stored Context,
 * to the host's callback. taskKind picks a branch, but both branches have the same body, so every
 * value acts the same.
 */
package app.garvemex.control;

import android.content.Context;

import app.signal.ServiceHost;
import kotlin.jvm.functions.Function2;

import java.util.HashMap;

public final class ContextTask implements Runnable {
    public final int taskKind;
    public final Context context;
    public final ServiceHost host;

    public ContextTask(ServiceHost host, Context context, int taskKind) {
        this.taskKind = taskKind;
        this.host = host;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.taskKind) {
            case 0: {
                ServiceHost host = this.host;
                // The callback is cast to a two-argument function. If it is null, getSignalInfo is
                // never called and the task does nothing.
                Function2 callback = (Function2) host.callback;
                if (callback != null) {
                    HashMap map = host.getSignalInfo();
                    callback.invoke(this.context, map);
                }
                break;
            }
            default: {
                ServiceHost host = this.host;
                Function2 callback = (Function2) host.callback;
                if (callback != null) {
                    HashMap map = host.getSignalInfo();
                    callback.invoke(this.context, map);
                }
                break;
            }
        }
    }
}
