/*
 * Keeps a host's virtual display tied to the life of its surface. The first surfaceCreated builds
 * the display, registers it and attaches the mirror, while later calls only move the host's
 * surface control under the new surface. Size changes resize the display. Destroying the surface
 * turns the display off without releasing it, so the next creation takes the reparent path.
 */
package app.garvemex;

import android.hardware.display.VirtualDisplay;
import android.view.SurfaceHolder;

import kotlin.jvm.functions.Function3;
import app.display.DisplayRegistrar;

public final class SurfaceCallback implements SurfaceHolder.Callback {

    public final VirtualDisplayHost host;

    public SurfaceCallback(VirtualDisplayHost host) {
        this.host = host;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // createDisplay may leave virtualDisplay null. In that case registration, mirroring and
        // the listener call are all skipped.
        if (host.virtualDisplay == null) {
            host.createDisplay();
            VirtualDisplay vd = host.virtualDisplay;
            if (vd != null) {
                DisplayRegistrar cb = host.pendingAction;
                // Registration happens before attachMirror, and the listener is told only after
                // the surface is attached.
                if (cb != null) {
                    cb.invoke(host.getViewId(), host);
                }
                host.attachMirror();
                Function3<Object, Object, Object, ?> listener = host.viewCallback;
                if (listener != null) {
                    listener.invoke(
                            host.getViewId(),
                            host.getDisplayId(),
                            host.launchPackage);
                }
            }
        } else {
            // With the display already built, its content surface is reparented under the new view
            // surface and the change is applied at once.
            host.transaction
                    .reparent(host.surfaceControl, host.getSurfaceControl())
                    .apply();
        }
        // Both paths end by turning the display on and updating its location.
        VirtualDisplay vd = host.virtualDisplay;
        if (vd != null) vd.setDisplayState(true);
        host.updateDisplayLocation();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        VirtualDisplay vd = host.virtualDisplay;
        if (vd != null) {
            vd.resize(width, height, host.getScaledDisplayDensity());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        VirtualDisplay vd = host.virtualDisplay;
        if (vd != null) {
            vd.setDisplayState(false);
        }
    }
}
