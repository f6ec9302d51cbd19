/*
 * Reports the result of starting tethering to the HotspotController's state listener: true when it
 * starts, false when it fails. A failure is logged with its error code under the HotspotManager
 * tag first. The listener is read again on each event, and if it is null the result is dropped.
 */
package app.garvemex.control;

import android.net.TetheringManager;
import android.util.Log;

import app.core.HotspotCallback;

public final class TetheringCallback implements TetheringManager.StartTetheringCallback {
    public final HotspotController owner;

    public TetheringCallback(HotspotController manager) {
        this.owner = manager;
    }

    @Override
    public final void onTetheringStarted() {
        TetheringManager.StartTetheringCallback.super.onTetheringStarted();
        HotspotCallback listener = owner.getStateListener();
        if (listener != null) {
            listener.invoke(true);
        }
    }

    @Override
    public final void onTetheringFailed(int error) {
        TetheringManager.StartTetheringCallback.super.onTetheringFailed(error);
        Log.e("HotspotManager", "Tethering failed: " + error);
        HotspotCallback listener = owner.getStateListener();
        if (listener != null) {
            listener.invoke(false);
        }
    }
}
