/*
 * Forwards tethering start results to the owner's availability listener: true when tethering
 * starts, false when it fails, with failures also logged.
 */
package app.launcher;

import android.net.ConnectivityManager;
import android.util.Log;

import app.core.HotspotCallback;

public final class TetheringCallback extends ConnectivityManager.OnStartTetheringCallback {

    public final TetheringController owner;

    public TetheringCallback(TetheringController owner) {
        this.owner = owner;
    }

    @Override
    public final void onTetheringFailed() {
        super.onTetheringFailed();
        Log.e("HotspotManager", "Tethering failed");
        // The listener is fetched at callback time; when it is null the result is dropped, though
        // a failure is still logged.
        HotspotCallback listener = TetheringController.getAvailabilityListener(this.owner);
        if (listener != null) {
            listener.invoke(Boolean.FALSE);
        }
    }

    @Override
    public final void onTetheringStarted() {
        super.onTetheringStarted();
        HotspotCallback listener = TetheringController.getAvailabilityListener(this.owner);
        if (listener != null) {
            listener.invoke(Boolean.TRUE);
        }
    }
}
