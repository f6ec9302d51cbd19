/*
 * Runnable that passes the ServiceHost's signal info, read when the task runs, to the host's
 * callback, with the host itself as the first argument. PhoneDisplayInfoListener posts it with
 * kind 2, which takes the default branch. All three branches make the same call.
 */
package app.garvemex;

import com.example.car_launcher.MainActivity;

import java.util.HashMap;

import kotlin.jvm.functions.Function2;
import app.signal.ServiceHost;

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
                Function2 handler = (Function2) state.callback;
                if (handler != null) {
                    HashMap<String, Integer> map = state.getSignalInfo();
                    // The host is cast to MainActivity, so a host of any other type throws
                    // ClassCastException here. A null callback skips the call.
                    handler.invoke((MainActivity) state.host, map);
                }
            }
            case 1 -> {
                Function2 handler = (Function2) state.callback;
                if (handler != null) {
                    HashMap<String, Integer> map = state.getSignalInfo();
                    handler.invoke((MainActivity) state.host, map);
                }
            }
            default -> {
                Function2 handler = (Function2) state.callback;
                if (handler != null) {
                    HashMap<String, Integer> map = state.getSignalInfo();
                    handler.invoke((MainActivity) state.host, map);
                }
            }
        }
    }
}
