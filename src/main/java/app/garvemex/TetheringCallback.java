/*
 * Turns tethering start results into a Boolean for the controller's status listener. It sends TRUE
 * when tethering starts and FALSE when it fails, and also logs the failure code under the
 * HotspotManager tag.
 */
package app.garvemex;

import android.net.TetheringManager;
import android.util.Log;

import app.core.HotspotCallback;

public final class TetheringCallback implements TetheringManager.StartTetheringCallback {

    public final SoftApController owner;

    public TetheringCallback(SoftApController owner) {
        this.owner = owner;
    }

    @Override
    public void onTetheringFailed(int resultCode) {
        TetheringManager.StartTetheringCallback.super.onTetheringFailed(resultCode);
        Log.e("HotspotManager", "Tethering failed: " + resultCode);
        // The listener is fetched at callback time and may be null, in which case the result is
        // only logged.
        HotspotCallback listener = owner.getStatusListener();
        if (listener != null) {
            listener.invoke(Boolean.FALSE);
        }
    }

    @Override
    public void onTetheringStarted() {
        TetheringManager.StartTetheringCallback.super.onTetheringStarted();
        HotspotCallback listener = owner.getStatusListener();
        if (listener != null) {
            listener.invoke(Boolean.TRUE);
        }
    }
}
