/*
 * Relays the result of a tethering start to the HotspotController's activeStateCallback: true when
 * tethering starts, false when it fails. A failure first logs its result code under the
 * HotspotManager tag. Nothing is reported when no callback is set. Each method reads the callback
 * once into a local, so the null check and the call see the same value.
 */
package app.device;

import android.net.TetheringManager;
import android.util.Log;

import app.core.HotspotCallback;

public final class TetheringCallback implements TetheringManager.StartTetheringCallback {
    public final HotspotController manager;

    public TetheringCallback(HotspotController manager) {
        this.manager = manager;
    }

    @Override
    public void onTetheringFailed(int result) {
        TetheringManager.StartTetheringCallback.super.onTetheringFailed(result);
        Log.e("HotspotManager", "Tethering failed: " + result);
        HotspotCallback activeStateCallback = manager.activeStateCallback;
        if (activeStateCallback != null) {
            activeStateCallback.invoke(false);
        }
    }

    @Override
    public void onTetheringStarted() {
        TetheringManager.StartTetheringCallback.super.onTetheringStarted();
        HotspotCallback activeStateCallback = manager.activeStateCallback;
        if (activeStateCallback != null) {
            activeStateCallback.invoke(true);
        }
    }
}
