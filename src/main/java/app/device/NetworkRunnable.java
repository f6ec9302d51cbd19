/*
 * Runnable that, if the owner's callback is set, invokes it with the owner's host and the owner's
 * current signal info.
 */
package app.device;

import com.example.car_launcher.MainActivity;

import kotlin.jvm.functions.Function2;
import app.signal.ServiceHost;

import java.util.HashMap;

public final class NetworkRunnable implements Runnable {
    public final int mode;
    public final ServiceHost owner;

    public NetworkRunnable(ServiceHost owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void run() {
        final Function2 handler = (Function2) owner.callback;
        if (handler != null) {
            final HashMap signalInfo = owner.getSignalInfo();
            // owner.host must be a MainActivity here, or the cast throws.
            handler.invoke((MainActivity) owner.host, signalInfo);
        }
    }
}
