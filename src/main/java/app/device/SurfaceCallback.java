/*
 * Ties an AppViewImpl's virtual display to its surface. The first surfaceCreated builds the
 * display and fires the host's one-shot pending callback and listener, and later ones reparent the
 * host's surface control under the new surface. Every create turns the display on and reports the
 * location. A size change resizes the display, and destroy turns it off and resets the activity
 * view.
 */
package app.device;

import android.hardware.display.VirtualDisplay;
import android.view.SurfaceHolder;
import android.view.SurfaceSession;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class SurfaceCallback implements SurfaceHolder.Callback {
    public final AppViewImpl host;

    public SurfaceCallback(final AppViewImpl host) {
        this.host = host;
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        VirtualDisplay virtualDisplay = host.virtualDisplay;
        if (virtualDisplay == null) {
            host.initDisplay(new SurfaceSession());
            virtualDisplay = host.virtualDisplay;
            if (virtualDisplay != null) {
                // The callback and listener are each cleared after use, and pendingPackage is
                // reset to empty. This way they fire only on the first successful display setup.
                final Function2 pendingCallback = host.pendingCallback;
                if (pendingCallback != null) pendingCallback.invoke(host.getViewId(), host);
                host.pendingCallback = null;

                final Function3<Object, Object, Object, ?> listener = host.listener;
                if (listener != null) {
                    listener.invoke(
                            host.getViewId(),
                            host.getDisplayId(),
                            host.pendingPackage
                    );
                }

                host.listener = null;
                host.pendingPackage = "";
            }
        } else {
            // The display already exists, so only the host's surface control is moved under the
            // new one, and the transaction is applied at once.
            host.transaction
                    .reparent(
                            host.surfaceControl,
                            host.getSurfaceControl())
                    .apply();
        }

        virtualDisplay = host.virtualDisplay;
        if (virtualDisplay != null) {
            virtualDisplay.setDisplayState(true);
        }

        host.reportLocation();
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
        final VirtualDisplay virtualDisplay = host.virtualDisplay;
        // Width and height come straight from the new surface size.
        if (virtualDisplay != null) virtualDisplay.resize(width, height, host.getScaledDisplayDensity());
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        final VirtualDisplay virtualDisplay = host.virtualDisplay;
        if (virtualDisplay != null) {
            virtualDisplay.setDisplayState(false);
        }

        host.resetActivityView();
    }
}
