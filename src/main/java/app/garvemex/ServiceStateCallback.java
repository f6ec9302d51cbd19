/*
 * On each telephony service-state change, tells the owner's availability listener whether a
 * hotspot is available now. The ServiceState value itself is not read.
 */
package app.garvemex;

import android.telephony.ServiceState;
import android.telephony.TelephonyCallback;

import app.platform.TetheringControl;
import app.garvemex.control.HotspotController;
import app.core.HotspotCallback;

public final class ServiceStateCallback extends TelephonyCallback
        implements TelephonyCallback.ServiceStateListener {

    public final int kind;
    public final TetheringControl owner;

    public ServiceStateCallback(TetheringControl owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        // Kind 0 treats the owner as a SoftApController and any other kind as a HotspotController.
        // A wrong pairing throws ClassCastException, and a null listener skips the call.
        switch (kind) {
            case 0 -> {
                SoftApController c = (SoftApController) owner;
                HotspotCallback listener = c.availabilityListener;
                if (listener != null) listener.invoke(c.isHotspotAvailable());
            }
            default -> {
                HotspotController c = (HotspotController) owner;
                HotspotCallback listener = c.availabilityListener;
                if (listener != null) listener.invoke(c.isHotspotAvailable());
            }
        }
    }
}
