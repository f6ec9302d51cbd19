package app.view

import android.view.MotionEvent
import app.display.DisplayRegistrar

/**
 * A view that shows another app on its own virtual display; each API level has its own
 * implementation, picked by AppViewFactory.
 */
interface AppView {
    /**
     * The key in DisplayRegistry.appViews; displayId is the key in appViewsByDisplayId.
     */
    val viewId: Int

    /**
     * -1 until the view's virtual display exists.
     */
    val displayId: Int
    /**
     * Set by the registry when its display starts showing another package.
     */
    var currentPackageName: String?
    var scalingFactor: Double
    val touchOffsetX: Float
    val touchOffsetY: Float

    fun setContentSize(width: Double, height: Double)
    fun setOffset(x: Double, y: Double)
    fun show()
    fun hide()
    fun release()

    /**
     * Runs the registrar once the virtual display exists.
     */
    fun runWhenReady(action: DisplayRegistrar)

    /**
     * Calls the listener with (viewId, displayId, packageName) once the virtual display exists.
     */
    fun attachPackage(packageName: String, listener: (Any, Any, Any) -> Any)
    fun injectMotionEvent(event: MotionEvent)

    /**
     * Sends a back key press to the view's display.
     */
    fun injectInputEvents()
}
