/*
 * On each telephony service-state change, recomputes hotspot availability on the owner and passes
 * it to the owner's callback if one is set.
 */
package app.launcher;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

import app.core.HotspotCallback;
import app.device.HotspotController;
import app.platform.TetheringControl;

public final class ServiceStateListener extends PhoneStateListener {

    public final int kind;
    public final TetheringControl owner;

    public ServiceStateListener(TetheringControl owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onServiceStateChanged(ServiceState state) {
        // kind selects the owner's concrete type: 0 expects a TetheringController and anything
        // else a HotspotController; a mismatched pairing throws ClassCastException.
        switch (this.kind) {
            case 0: {
                // The superclass handler runs before the owner is cast or its callback is read.
                super.onServiceStateChanged(state);
                TetheringController controller = (TetheringController) this.owner;
                // The callback is read on every event; a null callback skips the report.
                HotspotCallback listener = controller.stateListener;
                if (listener != null) {
                    listener.invoke(controller.isHotspotAvailable());
                }

                return;
            }
            default: {
                super.onServiceStateChanged(state);
                HotspotController controller = (HotspotController) this.owner;
                HotspotCallback callback = controller.availabilityCallback;
                if (callback != null) {
                    callback.invoke(controller.isHotspotAvailable());
                }
            }
        }
    }
}
