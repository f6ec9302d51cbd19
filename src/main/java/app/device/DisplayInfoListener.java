/*
 * On every telephony display-info change, posts a NetworkRunnable with mode 2 to the main thread
 * of the holder's context, so the holder's callback gets signal info on that thread.
 */
package app.device;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyDisplayInfo;

import app.signal.ServiceHost;

public final class DisplayInfoListener extends PhoneStateListener {
    public final ServiceHost holder;

    public DisplayInfoListener(ServiceHost holder) {
        this.holder = holder;
    }

    @Override
    public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
        super.onDisplayInfoChanged(telephonyDisplayInfo);
        final ServiceHost serviceHost = holder;
        serviceHost.getContext().getMainThreadHandler().post(new NetworkRunnable(serviceHost, 2));
    }
}
