/*
 * Shows an app inside a SurfaceView by rendering a VirtualDisplay onto the view's surface and
 * injecting input into that display. SurfaceCallback creates the display once a surface exists;
 * until then, runWhenReady and attachPackage leave their callbacks here for it to deliver. The
 * size and offset are kept as doubles and turned into FrameLayout size and margins by
 * updateLayout, while the display density follows scalingFactor. release and finalize free the
 * display and clear the launch state.
 */
package app.garvemex.control

import android.app.ActivityManager
import android.graphics.Rect
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.hardware.input.InputManager
import android.util.DisplayMetrics
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.Surface
import android.view.SurfaceView
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.view.IWindowManager
import android.widget.FrameLayout
import app.view.AppView
import app.view.AppViewParams
import app.display.DisplayRegistrar
import com.example.car_launcher.MainActivity
import kotlin.math.ceil
import kotlin.math.floor

class VirtualDisplayView(activity: MainActivity, private val config: AppViewParams) : SurfaceView(activity), AppView {

    private val surfaceCallback = SurfaceCallback(this)
    /**
     * Backing value for scalingFactor; init overwrites the 1.0 with config.scalingFactor.
     */
    private var scale = 1.0
    var pendingPackage: String = ""
    private val inputManager: InputManager = InputManager.getInstance()
    private val windowManager: IWindowManager = WindowManagerGlobal.getWindowManagerService()!!

    var virtualDisplay: VirtualDisplay? = null
    /**
     * Called with viewId, displayId and package, either at once by attachPackage or by
     * SurfaceCallback right after the display is created; unlike pendingCallback, it is kept after
     * firing.
     */
    var launchListener: ((Any, Any, Any) -> Any)? = null
    var pendingCallback: DisplayRegistrar? = null
    /**
     * Flipped by show and by every scalingFactor assignment that changes the value; while it is
     * true, updateLayout adds one pixel to width and height, so each flip changes the layout size.
     */
    private var borderAdjust: Boolean = false

    /**
     * Requested content size, possibly fractional; updateLayout and getPhysicalRect round it up.
     */
    private var width: Double = 0.0
    private var height: Double = 0.0
    private var offsetX: Double = 0.0
    private var offsetY: Double = 0.0
    override var currentPackageName: String? = null
    private var touchEnabled: Boolean = false
    private var cropRect: Rect = Rect()

    init {
        holder.addCallback(surfaceCallback)
        // Sets the backing field directly, so the setter's forced density and borderAdjust flip do
        // not happen during construction.
        scale = config.scalingFactor
        setContentSize(config.logicalWidth, config.logicalHeight)
    }

    private fun getBaseDisplayDensity(): Int {
        return context.resources.displayMetrics.densityDpi
    }

    fun getScaledDisplayDensity(): Int {
        // Rounds down: densityDpi 320 with scalingFactor 1.33 gives floor(425.6) = 425.
        return floor(getBaseDisplayDensity() * scalingFactor).toInt()
    }

    override fun injectInputEvents() {
        // Without a display the key press is dropped; otherwise a down event and then an up event
        // from KeyEventFactory are injected on the display's id.
        val vd = virtualDisplay ?: return
        val displayId = vd.display.displayId
        val pressEvent = KeyEventFactory.createKeyEvent(KeyEvent.ACTION_DOWN, displayId)
        inputManager.injectInputEvent(pressEvent, 0)
        val releaseEvent = KeyEventFactory.createKeyEvent(KeyEvent.ACTION_UP, displayId)
        inputManager.injectInputEvent(releaseEvent, 0)
    }

    override fun runWhenReady(callback: DisplayRegistrar) {
        // A display that already exists gets the callback at once; otherwise the callback replaces
        // any earlier pending one, so only the latest is delivered after creation.
        if (virtualDisplay != null) {
            callback.invoke(viewId, this)
        } else {
            pendingCallback = callback
        }
    }

    override fun setOffset(x: Double, y: Double) {
        offsetX = x
        offsetY = y
        updateLayout()
    }

    override fun hide() {
        virtualDisplay?.setDisplayState(false)
        visibility = GONE
    }

    override fun show() {
        virtualDisplay?.setDisplayState(true)
        visibility = VISIBLE
        // The flip gives updateLayout a one-pixel size change, so each show yields different
        // layout params even when size and offset are unchanged.
        borderAdjust = !borderAdjust
        updateLayout()
    }

    override fun attachPackage(packageName: String, listener: (Any, Any, Any) -> Any) {
        launchListener = listener
        pendingPackage = packageName
        // Without a display, SurfaceCallback calls the stored listener with pendingPackage once
        // the display is created.
        if (virtualDisplay != null) {
            listener(viewId, displayId, packageName)
        }
    }

    fun finalize() {
        holder.removeCallback(surfaceCallback)
        virtualDisplay?.release()
        virtualDisplay = null
        launchListener = null
        pendingPackage = ""
    }

    override fun injectMotionEvent(event: MotionEvent) {
        val vd = virtualDisplay ?: return
        // Mutates the caller's event so it targets the virtual display before injection.
        event.setDisplayId(vd.display.displayId)
        val downOrMouse = event.action == 0 || event.isFromSource(8194)
        val isUp = event.action == 1
        if (downOrMouse) {
            windowManager.syncInputTransactions(true)
        }
        inputManager.injectInputEvent(event, 0)
        if (isUp) {
            windowManager.syncInputTransactions(true)
        }
    }

    fun getCropRect(): Rect {
        return cropRect
    }

    override val displayId: Int get() {
        // -1 before creation, after a failed creation and after release.
        return virtualDisplay?.display?.displayId ?: -1
    }

    fun getPhysicalRect(): Rect {
        // Ignores borderAdjust: offset (10.7, 4.2) and size 100.2 x 50.0 give Rect(10, 4, 111,
        // 54).
        val roundedX = floor(offsetX).toInt()
        val roundedY = floor(offsetY).toInt()
        val roundedWidth = ceil(width).toInt()
        val roundedHeight = ceil(height).toInt()
        return Rect(roundedX, roundedY, roundedX + roundedWidth, roundedY + roundedHeight)
    }

    fun getTouchEnabled(): Boolean {
        return touchEnabled
    }

    override val touchOffsetX: Float get() {
        return 0.0f
    }

    override val touchOffsetY: Float get() {
        return 0.0f
    }

    override val viewId: Int get() {
        return config.viewId
    }

    override fun setContentSize(width: Double, height: Double) {
        this.width = width
        this.height = height
        updateLayout()
    }

    private fun updateLayout() {
        // With width 100.2, height 50.0 and borderAdjust true, the view becomes 102 x 51 pixels;
        // the margins are the floored offsets.
        val adjustedWidth = ceil(width).toInt()
        val adjustedHeight = ceil(height).toInt()
        val borderOffset = if (borderAdjust) 1 else 0
        val finalWidth = adjustedWidth + borderOffset
        val finalHeight = adjustedHeight + borderOffset
        val leftMargin = floor(offsetX).toInt()
        val topMargin = floor(offsetY).toInt()

        val wm = context.getSystemService(WindowManager::class.java)
        val metrics = DisplayMetrics()
        wm!!.defaultDisplay.getRealMetrics(metrics)

        // Compared against the real full-screen metrics of the default display; an oversized size
        // is only logged and is still applied.
        if (finalHeight > metrics.heightPixels || finalWidth > metrics.widthPixels) {
            Log.w(
                "AppView",
                "Creating a virtual display of size: [${finalWidth}, ${finalHeight}] may result in problems" +
                        "(https://github.com/flutter/flutter/issues/2897)." +
                        "It is larger than the device screen size: [${metrics.widthPixels}, ${metrics.heightPixels}]."
            )
        }

        invalidate()
        // Existing FrameLayout params are reused so their other fields are kept; params of any
        // other type are replaced.
        val layoutParams = layoutParams as? FrameLayout.LayoutParams ?: FrameLayout.LayoutParams(finalWidth, finalHeight)
        layoutParams.width = finalWidth
        layoutParams.height = finalHeight
        layoutParams.leftMargin = leftMargin
        layoutParams.topMargin = topMargin
        this.layoutParams = layoutParams
    }

    override fun release() {
        holder.removeCallback(surfaceCallback)
        virtualDisplay?.release()
        virtualDisplay = null
        launchListener = null
        pendingPackage = ""
    }

    fun setCropRect(rect: Rect) {
        cropRect = rect
    }

    override var scalingFactor: Double
        get() = scale
        set(factor) {
        // An equal factor returns early, so the density is not forced again and borderAdjust does
        // not flip.
        if (scalingFactor == factor) return
        borderAdjust = !borderAdjust
        scale = factor
        val baseDensity = getBaseDisplayDensity()
        val scaledDensity = getScaledDisplayDensity()
        Log.d("AppView", "setScalingFactor $factor $baseDensity $scaledDensity")
        val userInfo = ActivityManager.getService().getCurrentUser()
        val wms = WindowManagerGlobal.getWindowManagerService()
        // Applies the floored density for the new scale to this view's display for the current
        // user before the layout is refreshed.
        wms!!.setForcedDisplayDensityForUser(displayId, getScaledDisplayDensity(), userInfo.id)
        updateLayout()
    }

    fun setTouchEnabled(enabled: Boolean) {
        touchEnabled = enabled
    }

    fun setViewId(id: Int) {}

    companion object {
        const val DEFAULT_VALUE = 0

        fun createVirtualDisplay(view: VirtualDisplayView, surface: Surface) {
            // Only one display per view; once release clears the field, a new one can be created.
            if (view.virtualDisplay != null) {
                throw IllegalStateException("Trying to initialize for the second time.")
            }
            // The view's pixel size, not the requested size fields
            val width = view.getWidth()
            val height = view.getHeight()
            val displayManager = view.context.getSystemService(DisplayManager::class.java)
            view.virtualDisplay = displayManager!!.createVirtualDisplay(
                "AppViewVirtualDisplay@${System.identityHashCode(view)}",
                width,
                height,
                view.getScaledDisplayDensity(),
                surface,
                1289
            )
            // On failure the field stays null, so SurfaceCallback skips the pending callback and
            // the launch listener, and displayId stays -1.
            if (view.virtualDisplay == null) {
                Log.e("AppView", "Failed to initialize AppView")
            }
        }
    }
}
