/*
 * Runnable that, when run, hands the ServiceHost's current signal info to its callback together
 * with the stored context. The map is read at run time, not at construction. Nothing happens if
 * the callback is null. The kind value does not change the outcome, since every branch makes the
 * same call.
 */
package app.garvemex;

import android.content.Context;

import java.util.HashMap;

import kotlin.jvm.functions.Function2;
import app.signal.ServiceHost;

public final class ContextDispatchTask implements Runnable {

    public final int kind;
    public final ServiceHost state;
    public final Context context;

    public ContextDispatchTask(ServiceHost state, Context context, int kind) {
        this.kind = kind;
        this.state = state;
        this.context = context;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 -> {
                Function2 handler = (Function2) state.callback;
                if (handler != null) {
                    HashMap<String, Integer> map = state.getSignalInfo();
                    handler.invoke(context, map);
                }
            }
            default -> {
                Function2 handler = (Function2) state.callback;
                if (handler != null) {
                    HashMap<String, Integer> map = state.getSignalInfo();
                    handler.invoke(context, map);
                }
            }
        }
    }
}
