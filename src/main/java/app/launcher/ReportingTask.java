/*
 * Runnable that reads the monitor's sink when run and, if one is set, passes it the monitor's host
 * together with fresh signal info.
 */
package app.launcher;

import app.core.NetworkStateMonitor;
import kotlin.jvm.functions.Function2;

import com.example.car_launcher.MainActivity;

import java.util.HashMap;

public final class ReportingTask implements Runnable {

    public final int kind;
    public final NetworkStateMonitor host;

    public ReportingTask(NetworkStateMonitor host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void run() {
        // All kinds take the same path.
        switch (this.kind) {
            case 0: {
                NetworkStateMonitor monitor = this.host;
                Function2 handler = (Function2) monitor.sink;
                // A null sink skips the report without calling getSignalInfo.
                if (handler != null) {
                    HashMap event = monitor.getSignalInfo();
                    // The host must be a MainActivity here, or the cast throws ClassCastException
                    // before the handler runs; when the sink is null the cast is never reached.
                    handler.invoke((MainActivity) monitor.host, event);
                }

                return;
            }
            default: {
                NetworkStateMonitor monitor = this.host;
                Function2 handler = (Function2) monitor.sink;
                if (handler != null) {
                    HashMap event = monitor.getSignalInfo();
                    handler.invoke((MainActivity) monitor.host, event);
                }
            }
        }
    }
}
