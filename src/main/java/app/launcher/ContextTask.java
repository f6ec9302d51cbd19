/*
 * Runnable that, when run, reads the monitor's sink and, if one is set, builds the current signal
 * info and passes it to the sink together with the stored context.
 */
package app.launcher;

import android.content.Context;

import app.core.NetworkStateMonitor;
import kotlin.jvm.functions.Function2;

import java.util.HashMap;

public final class ContextTask implements Runnable {

    public final int kind;
    public final NetworkStateMonitor host;
    public final Context context;

    public ContextTask(NetworkStateMonitor host, Context context, int kind) {
        this.kind = kind;
        this.host = host;
        this.context = context;
    }

    @Override
    public final void run() {
        // Every kind runs the same steps, so kind does not change the result.
        switch (this.kind) {
            case 0: {
                NetworkStateMonitor monitor = this.host;
                // The sink is read at run time rather than at construction, so whatever sink is
                // set or cleared after the task is created is the one that counts.
                Function2 handler = (Function2) monitor.sink;
                // A null sink skips the report without calling getSignalInfo.
                if (handler != null) {
                    HashMap event = monitor.getSignalInfo();
                    handler.invoke(this.context, event);
                }

                return;
            }
            default: {
                NetworkStateMonitor monitor = this.host;
                Function2 handler = (Function2) monitor.sink;
                if (handler != null) {
                    HashMap event = monitor.getSignalInfo();
                    handler.invoke(this.context, event);
                }
            }
        }
    }
}
