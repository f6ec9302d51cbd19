/*
 * Runnable that gives the ServiceHost's current signal info map to its callback, with the host's
 * owner as the first argument. taskKind picks one of three branches, and all three have the same
 * body. So kind 2, which DisplayInfoListener posts, and any other kind give the same result.
 */
package app.garvemex.control;

import com.example.car_launcher.MainActivity;
import app.signal.ServiceHost;
import kotlin.jvm.functions.Function2;

import java.util.HashMap;

public final class MapUpdateTask implements Runnable {
    public final int taskKind;
    public final ServiceHost host;

    public MapUpdateTask(ServiceHost host, int taskKind) {
        this.taskKind = taskKind;
        this.host = host;
    }

    @Override
    public final void run() {
        switch (this.taskKind) {
            case 0: {
                ServiceHost host = this.host;
                Function2 callback = (Function2) host.callback;
                // With no listener set, getSignalInfo is not called at all.
                if (callback != null) {
                    HashMap map = host.getSignalInfo();
                    // The cast throws ClassCastException if host.host is not a MainActivity.
                    callback.invoke((MainActivity) host.host, map);
                }
                break;
            }
            case 1: {
                ServiceHost host = this.host;
                Function2 callback = (Function2) host.callback;
                if (callback != null) {
                    HashMap map = host.getSignalInfo();
                    callback.invoke((MainActivity) host.host, map);
                }
                break;
            }
            default: {
                ServiceHost host = this.host;
                Function2 callback = (Function2) host.callback;
                if (callback != null) {
                    HashMap map = host.getSignalInfo();
                    callback.invoke((MainActivity) host.host, map);
                }
                break;
            }
        }
    }
}
