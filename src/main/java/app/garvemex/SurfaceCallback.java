package app.garvemex;

import android.hardware.display.VirtualDisplay;
import android.view.SurfaceHolder;

import functions.ActivityHost;
import functions.AppEventListener;
import app.display.DisplayRegistrar;

/**
 * Manages the virtual display as the backing surface comes and goes.
 */
public final class SurfaceCallback implements SurfaceHolder.Callback {

    public final VirtualDisplayHost host;

    public SurfaceCallback(VirtualDisplayHost host) {
        this.host = host;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The first surface creates the display, registers it and notifies the listener; later
        // surfaces only reparent the existing display's surface.
        if (VirtualDisplayHost.getVirtualDisplay(host) == null) {
            VirtualDisplayHost.createVirtualDisplay(host);
            VirtualDisplay vd = VirtualDisplayHost.getVirtualDisplay(host);
            if (vd != null) {
                ActivityHost cb = VirtualDisplayHost.getCallback(host);
                // Registration happens before attachSurface, and the listener is told only after
                // the surface is attached.
                if (cb != null) {
                    ((DisplayRegistrar) cb).invoke(host.getViewId(), host);
                }
                VirtualDisplayHost.attachSurface(host);
                AppEventListener listener = VirtualDisplayHost.getListener(host);
                if (listener != null) {
                    listener.onDisplayReady(
                            host.getViewId(),
                            host.getDisplayId(),
                            VirtualDisplayHost.getSurfaceFlags(host));
                }
            }
        } else {
            VirtualDisplayHost.getTransaction(host)
                    .reparent(VirtualDisplayHost.getParentSurface(host), host.getSurfaceControl())
                    .apply();
        }
        // Runs on both paths so the display is switched on whenever a surface exists.
        VirtualDisplay vd = VirtualDisplayHost.getVirtualDisplay(host);
        if (vd != null) vd.setDisplayState(true);
        VirtualDisplayHost.onSurfaceReady(host);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        VirtualDisplay vd = host.virtualDisplay;
        if (vd != null) {
            // Keeps the display size matched to the surface and reuses the host's density.
            vd.resize(width, height, VirtualDisplayHost.getDensity(host));
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        VirtualDisplay vd = VirtualDisplayHost.getVirtualDisplay(host);
        if (vd != null) {
            // The display is only turned off, not released, so a later surface can reuse it.
            vd.setDisplayState(false);
        }
    }
}
