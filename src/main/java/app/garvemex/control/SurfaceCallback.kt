/*
 * Drives the view's virtual display from surface events. The first surface creates the display and
 * then delivers the pending registration and launch listener. Later surfaces are swapped into the
 * existing display, size changes resize it with the scaled density, and destruction turns it off
 * and detaches the surface.
 */
package app.garvemex.control

import android.view.SurfaceHolder

class SurfaceCallback(private val view: VirtualDisplayView) : SurfaceHolder.Callback {
    override fun surfaceCreated(holder: SurfaceHolder) {
        val vd = view.virtualDisplay
        if (vd == null) {
            VirtualDisplayView.createVirtualDisplay(view, holder.surface)
            val vdAfter = view.virtualDisplay
            // Creation can fail; in that case the pending callback stays set and nothing is
            // delivered.
            if (vdAfter != null) {
                view.pendingCallback?.invoke(view.viewId, view)
                view.pendingCallback = null
                view.launchListener?.invoke(view.viewId, view.displayId, view.pendingPackage)
            }
        } else {
            vd.setSurface(holder.surface)
        }
        view.virtualDisplay?.setDisplayState(true)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        view.virtualDisplay?.resize(width, height, view.getScaledDisplayDensity())
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        view.virtualDisplay?.setDisplayState(false)
        view.virtualDisplay?.setSurface(null)
    }
}
