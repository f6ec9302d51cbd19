/*
 * Ties an AppView's virtual display to its surface lifecycle. The first surface creation builds
 * the display and announces it; later creations move the existing surface control under the new
 * one. Size changes resize the display, and destroying the surface turns the display off.
 */
package app.launcher;

import android.hardware.display.VirtualDisplay;
import android.view.SurfaceControl;
import android.view.SurfaceHolder;
import android.view.SurfaceSession;

import app.display.DisplayRegistrar;
import kotlin.jvm.functions.Function3;

public final class SurfaceCallback implements SurfaceHolder.Callback {

    public final AppView owner;

    public SurfaceCallback(AppView owner) {
        this.owner = owner;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        AppView view = this.owner;
        VirtualDisplay display = view.virtualDisplay;
        if (display != null) {
            display.resize(width, height, view.getScaledDisplayDensity());
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        AppView view = this.owner;
        // Only the first creation builds a display, and the result is checked again afterward; if
        // it is still null, nothing is announced.
        if (view.virtualDisplay == null) {
            SurfaceSession session = new SurfaceSession();
            view.initVirtualDisplay(session);
            if (view.virtualDisplay != null) {
                DisplayRegistrar action = view.pendingViewAction;
                if (action != null) {
                    Integer key = view.getViewId();
                    action.invoke(key, view);
                }

                // Cleared after one use so that a later surface creation does not run the pending
                // action again.
                view.pendingViewAction = null;

                Function3<Object, Object, Object, ?> listener = view.displayCallback;
                if (listener != null) {
                    var viewId = view.getViewId();
                    var displayId = view.getDisplayId();
                    var targetPackage = view.targetPackage;
                    listener.invoke(viewId, displayId, targetPackage);
                }
            }
        } else {
            var transaction = view.transaction;
            var insets = view.surfaceControl;
            SurfaceControl newBuffer = view.getSurfaceControl();
            // On re-creation, the existing surface control is reparented under the view's new one
            // and the change is applied at once.
            transaction.reparent(insets, newBuffer).apply();
        }

        VirtualDisplay display = view.virtualDisplay;
        if (display != null) {
            // The display is switched on after either path, and the location is updated after
            // that.
            display.setDisplayState(true);
        }

        view.updateDisplayLocation();
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        var view = this.owner;
        VirtualDisplay display = view.virtualDisplay;
        if (display != null) {
            display.setDisplayState(false);
        }

        view.reportActivityView();
    }
}
