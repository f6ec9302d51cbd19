package app.surface

import android.view.SurfaceHolder
import app.input.OverlaySurfaceView

/**
 * Follows the engine's surface view, whose parent is the FlutterView that the AppViews are added
 * to.
 */
abstract class SurfaceCallbackBase(val surfaceView: OverlaySurfaceView) : SurfaceHolder.Callback {
    init {
        // Registered from the base constructor, so subclass fields are not yet set at this point.
        surfaceView.holder.addCallback(this)
    }

    abstract fun onSurfaceCreated(holder: SurfaceHolder)

    abstract fun onSurfaceChanged(holder: SurfaceHolder)

    abstract fun onSurfaceDestroyed(holder: SurfaceHolder)

    override fun surfaceCreated(holder: SurfaceHolder) = onSurfaceCreated(holder)

    /**
     * Format and size are dropped; subclasses read them from the holder.
     */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) = onSurfaceChanged(holder)

    override fun surfaceDestroyed(holder: SurfaceHolder) = onSurfaceDestroyed(holder)
}
