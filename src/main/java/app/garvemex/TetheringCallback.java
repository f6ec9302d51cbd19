package app.garvemex;

import android.net.TetheringManager;
import android.util.Log;

import app.core.HotspotCallback;
import functions.ValueListener;

/**
 * Forwards tethering start results as a boolean to the controller's status listener.
 */
public final class TetheringCallback implements TetheringManager.StartTetheringCallback {

    public final SoftApController owner;

    public TetheringCallback(SoftApController owner) {
        this.owner = owner;
    }

    @Override
    public void onTetheringFailed(int resultCode) {
        TetheringManager.StartTetheringCallback.super.onTetheringFailed(resultCode);
        Log.e("HotspotManager", "Tethering failed: " + resultCode);
        // When no status listener is set, the result is only logged on failure and otherwise
        // dropped.
        ValueListener listener = SoftApController.getStatusListener(owner);
        if (listener != null) {
            ((HotspotCallback) listener).invoke(Boolean.FALSE);
        }
    }

    @Override
    public void onTetheringStarted() {
        TetheringManager.StartTetheringCallback.super.onTetheringStarted();
        ValueListener listener = SoftApController.getStatusListener(owner);
        if (listener != null) {
            ((HotspotCallback) listener).invoke(Boolean.TRUE);
        }
    }
}
