package app.device;

import android.hardware.display.VirtualDisplay;
import android.view.SurfaceHolder;
import android.view.SurfaceSession;

import functions.AppEventListener;
import functions.BiCallback;

public final class SurfaceCallback implements SurfaceHolder.Callback {
    public final AppView host;

    public SurfaceCallback(final AppView host) {
        this.host = host;
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        // The first creation builds the virtual display. Later ones reuse it and only reparent its
        // surface under the new holder surface.
        VirtualDisplay virtualDisplay = AppView.getVirtualDisplay(host);
        if (virtualDisplay == null) {
            AppView.initDisplayOf(host, new SurfaceSession());
            virtualDisplay = AppView.getVirtualDisplay(host);
            if (virtualDisplay != null) {
                // The pending callback, listener and package are one-shot. They are cleared after
                // the first successful setup and kept if setup left no display.
                final BiCallback pendingCallback = AppView.getPendingCallback(host);
                if (pendingCallback != null) pendingCallback.invoke(host.getViewId(), host);
                AppView.clearPendingCallback(host);

                final AppEventListener listener = AppView.getListener(host);
                if (listener != null) {
                    listener.onDisplayReady(
                            host.getViewId(),
                            host.getDisplayId(),
                            AppView.getPendingPackage(host)
                    );
                }

                AppView.clearListener(host);
                AppView.clearPendingPackage(host);
            }
        } else {
            AppView.getTransaction(host)
                    .reparent(
                            AppView.getSurfaceControl3(host),
                            host.getSurfaceControl())
                    .apply();
        }

        // Read again because the first branch may have just created the display.
        virtualDisplay = AppView.getVirtualDisplay(host);
        if (virtualDisplay != null) {
            virtualDisplay.setDisplayState(true);
        }

        AppView.updateLocationOf(host);
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
        final VirtualDisplay virtualDisplay = host.virtualDisplay;
        // Reads the field directly. A null display ignores the resize.
        if (virtualDisplay != null) virtualDisplay.resize(width, height, AppView.getScaledDensity(host));
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The display is switched off before the view is reset.
        final VirtualDisplay virtualDisplay = AppView.getVirtualDisplay(host);
        if (virtualDisplay != null) {
            virtualDisplay.setDisplayState(false);
        }

        AppView.resetViewOf(host);
    }
}
