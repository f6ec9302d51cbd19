/*
 * Makes an overlay SurfaceView transparent and places it above media surfaces when constructed,
 * then marks its surface control as a trusted overlay each time the surface is created; surface
 * changes and destruction are ignored.
 */
package app.garvemex

import android.graphics.PixelFormat
import android.view.SurfaceControl
import android.view.SurfaceHolder
import app.input.OverlaySurfaceView
import app.surface.SurfaceCallbackBase

class SurfaceOverlayCallback(private val overlay: OverlaySurfaceView) : SurfaceCallbackBase(overlay) {

    init {
        overlay.holder.setFormat(PixelFormat.TRANSPARENT)
        overlay.setZOrderMediaOverlay(true)
    }

    override fun onSurfaceChanged(surfaceHolder: SurfaceHolder) {}

    override fun onSurfaceCreated(surfaceHolder: SurfaceHolder) {
        SurfaceControl.Transaction().setTrustedOverlay(overlay.surfaceControl, true).apply()
    }

    override fun onSurfaceDestroyed(surfaceHolder: SurfaceHolder) {}
}
