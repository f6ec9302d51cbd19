/*
 * Telephony listener. On each display info change it posts a MapUpdateTask of kind 2 to the host
 * context's main thread, so the host's callback gets fresh signal info on that thread.
 */
package app.garvemex.control;

import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyDisplayInfo;

import app.signal.ServiceHost;

public final class DisplayInfoListener extends PhoneStateListener {

    public final ServiceHost host;

    public DisplayInfoListener(ServiceHost host) {
        this.host = host;
    }

    @Override
    public final void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
        super.onDisplayInfoChanged(telephonyDisplayInfo);
        Handler handler = host.getContext().getMainThreadHandler();
        handler.post(new MapUpdateTask(host, 2));
    }
}
