package app.garvemex;

import android.content.Context;

import java.util.HashMap;

import map.MapHandler;
import status.ServiceHost;

/**
 * Same as MapDispatchTask, but renders with an explicit context instead of the host's activity;
 * both kinds behave the same.
 */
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
                MapHandler handler = (MapHandler) state.handler;
                // Nothing is rendered while the handler is null.
                if (handler != null) {
                    HashMap<String, String> map = state.buildMap();
                    handler.render(context, map);
                }
            }
            default -> {
                MapHandler handler = (MapHandler) state.handler;
                if (handler != null) {
                    HashMap<String, String> map = state.buildMap();
                    handler.render(context, map);
                }
            }
        }
    }
}
