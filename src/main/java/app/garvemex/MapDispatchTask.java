package app.garvemex;

import com.example.car_launcher.MainActivity;

import java.util.HashMap;

import map.MapHandler;
import status.ServiceHost;

/**
 * Renders the current state map through the handler on the activity; every kind currently does the
 * same thing.
 */
public final class MapDispatchTask implements Runnable {

    public final int kind;
    public final ServiceHost state;

    public MapDispatchTask(ServiceHost state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 -> {
                MapHandler handler = (MapHandler) state.handler;
                // Skips silently when no handler is set, so updates made before one is attached
                // are dropped.
                if (handler != null) {
                    HashMap<String, String> map = state.buildMap();
                    handler.render((MainActivity) state.activity, map);
                }
            }
            case 1 -> {
                MapHandler handler = (MapHandler) state.handler;
                if (handler != null) {
                    HashMap<String, String> map = state.buildMap();
                    handler.render((MainActivity) state.activity, map);
                }
            }
            default -> {
                MapHandler handler = (MapHandler) state.handler;
                if (handler != null) {
                    HashMap<String, String> map = state.buildMap();
                    handler.render((MainActivity) state.activity, map);
                }
            }
        }
    }
}
