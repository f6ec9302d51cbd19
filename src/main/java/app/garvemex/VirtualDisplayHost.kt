/*
 * Each instance owns at most one virtual display, sized to the view, and one SurfaceControl that
 * mirrors that display into the view's surface. createDisplay and attachMirror build these,
 * refresh rebuilds the mirror, and releaseResources frees both. Position and size are kept in
 * offsetX/offsetY and contentWidth/contentHeight. Each change to them goes through
 * updateLayoutParams, which sets the FrameLayout size and margins, and setOffset and show also
 * call updateDisplayLocation, which moves the display content in the window session. runWhenReady
 * and attachPackage act at once when a display exists; otherwise they only store what they were
 * given.
 */
package app.garvemex

import android.app.ActivityManager
import android.graphics.Rect
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.hardware.input.InputManager
import android.os.Build
import android.os.RemoteException
import android.util.DisplayMetrics
import android.util.Log
import android.view.IWindowManager
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.SurfaceControl
import android.view.SurfaceView
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.FrameLayout
import app.display.DisplayRegistrar
import app.view.AppView
import app.view.AppViewParams
import app.view.RefreshableAppView
import com.example.car_launcher.MainActivity
import kotlin.math.ceil
import kotlin.math.floor

/**
 * A SurfaceView that hosts an app on its own virtual display and shows that display's content
 * by mirroring it into this view's surface.
 *
 * Touch and key input is forwarded to the virtual display by injecting events.
 */
class VirtualDisplayHost(
    activity: MainActivity,
    private val config: AppViewParams
) : SurfaceView(activity), RefreshableAppView, AppView {
    /**
     * Null until createDisplay succeeds and again after releaseResources; most methods do nothing
     * while it is null.
     */
    @JvmField var virtualDisplay: VirtualDisplay? = null
    /**
     * Mirror layer filled in by mirrorDisplay and reparented under this view's surface; null
     * whenever nothing is mirrored.
     */
    @JvmField var surfaceControl: SurfaceControl? = null

    /**
     * Listener from attachPackage, called with the view id, the display id and the package name.
     */
    @JvmField var viewCallback: ((Any, Any, Any) -> Any)? = null
    /**
     * Set by runWhenReady when no display exists yet; only the most recent action is kept.
     */
    @JvmField var pendingAction: DisplayRegistrar? = null

    /**
     * Flipped by show and by a scale change; while it is true, updateLayoutParams adds one pixel
     * to width and height, so the layout size changes even when the content size does not.
     */
    private var sizeAdjust = false
    private var contentWidth: Double = 0.0
    private var contentHeight: Double = 0.0
    private var offsetX: Double = 0.0
    private var offsetY: Double = 0.0
    private var touchEnabled: Boolean = false
    override var currentPackageName: String? = null

    private var cropRect: Rect = Rect()
    private val surfaceCallback = SurfaceCallback(this)
    private var scale: Double = 1.0
    @JvmField var launchPackage = ""

    /**
     * One transaction object is reused for every reparent and show call.
     */
    @JvmField val transaction = android.view.SurfaceControl.Transaction()
    private val windowManager: IWindowManager = WindowManagerGlobal.getWindowManagerService()!!

    private fun getBaseDisplayDensity(): Int {
        return context.resources.displayMetrics.densityDpi
    }

    private val isReady: Boolean
        get() {
            return virtualDisplay != null && isAttachedToWindow
        }

    /**
     * Example: a 411 dpi screen at scaling 0.5 gives floor(205.5) = 205.
     */
    val scaledDisplayDensity: Int
        get() {
            return floor(getBaseDisplayDensity() * scalingFactor).toInt()
        }

    fun getCropRect(): Rect {
        return cropRect
    }

    fun setCropRect(rect: Rect) {
        cropRect = rect
    }

    /**
     * scale is set directly rather than through scalingFactor, so no forced density is sent before
     * a display exists.
     */
    init {
        holder.addCallback(surfaceCallback)
        scale = config.scalingFactor
        setContentSize(config.logicalWidth, config.logicalHeight)
    }

    override fun injectInputEvents() {
        // Sends a down and then an up of the KeyEventFactory key to the virtual display; nothing
        // is sent without a display.
        val vd = virtualDisplay ?: return

        val did = vd.display.displayId
        val input = InputManager.getInstance()
        input.injectInputEvent(
            KeyEventFactory.createDisplayKeyEvent(
                KeyEvent.ACTION_DOWN,
                did
            ), 0
        )
        input.injectInputEvent(
            KeyEventFactory.createDisplayKeyEvent(
                KeyEvent.ACTION_UP,
                did
            ), 0
        )
    }

    override fun runWhenReady(action: DisplayRegistrar) {
        // With a display the action runs at once with this view's id; otherwise it is stored,
        // replacing any earlier one.
        if (virtualDisplay != null) {
            action.invoke(viewId, this)
            return
        }

        pendingAction = action
    }

    override fun setOffset(x: Double, y: Double) {
        offsetX = x
        offsetY = y
        // Both the window session's content location and the view margins follow the new offset.
        updateDisplayLocation()
        updateLayoutParams()
    }

    override fun hide() {
        virtualDisplay?.setDisplayState(false)
    }

    override fun show() {
        virtualDisplay?.setDisplayState(true)
        sizeAdjust = !sizeAdjust
        updateLayoutParams()
        updateDisplayLocation()
    }

    override fun attachPackage(packageName: String, listener: (Any, Any, Any) -> Any) {
        viewCallback = listener
        launchPackage = packageName

        // The listener is stored either way; it is called now only if a display already exists.
        virtualDisplay?.let { listener(viewId, displayId, packageName) }
    }

    fun finalize() {
        releaseResources()
    }

    override fun injectMotionEvent(event: MotionEvent) {
        virtualDisplay?.let { vd ->
            event.displayId = vd.display.displayId
            // The caller's MotionEvent is retargeted in place, so its display id stays changed
            // after the call.
            windowManager.injectInputAfterTransactionsApplied(event, 0, true)
        }
    }


    override val displayId: Int get() {
        // -1 without a display, which is also what the scalingFactor setter passes on if it runs
        // before createDisplay.
        return virtualDisplay?.display?.displayId ?: -1
    }

    fun getPhysicalRect(): Rect {
        // Offsets are floored and sizes rounded up. Example: offset (10.6, 4.2) with content 100.3
        // x 50.0 gives Rect(10, 4, 111, 54).
        val left = floor(offsetX).toInt()
        val top = floor(offsetY).toInt()
        val right = ceil(contentWidth).toInt() + left
        val bottom = ceil(contentHeight).toInt() + top
        return Rect(left, top, right, bottom)
    }

    fun getTouchEnabled(): Boolean = touchEnabled

    override val touchOffsetX: Float get() {
        // On API level S_V2 the touch offsets are reported as 0 instead of the view offset.
        return if (Build.VERSION.SDK_INT == Build.VERSION_CODES.S_V2) 0f else offsetX.toFloat()
    }

    override val touchOffsetY: Float get() {
        return if (Build.VERSION.SDK_INT == Build.VERSION_CODES.S_V2) 0f else offsetY.toFloat()
    }

    override val viewId: Int get() {
        return config.viewId
    }

    override fun setContentSize(width: Double, height: Double) {
        contentWidth = width
        contentHeight = height
        updateLayoutParams()
    }

    override fun release() {
        releaseResources()
    }

    fun createDisplay() {
        // A second call without releaseResources in between throws IllegalStateException.
        check(virtualDisplay == null) { "Trying to initialize for the second time." }

        // The display takes the view's current pixel size and the density from
        // scaledDisplayDensity.
        val width = this.width
        val height = this.height
        val displayManager = context.getSystemService(DisplayManager::class.java)
        virtualDisplay = displayManager!!.createVirtualDisplay(
            "AppViewVirtualDisplay@" + System.identityHashCode(this),
            width,
            height,
            scaledDisplayDensity,
            null,
            // PUBLIC | OWN_CONTENT_ONLY | DESTROY_CONTENT_ON_REMOVAL | TRUSTED
            1289
        )

        // On failure it only logs and returns, leaving virtualDisplay null so a later call still
        // passes the check.
        if (virtualDisplay == null) {
            Log.e("AppView", "Failed to initialize AppView")
            return
        }

        windowManager.dontOverrideDisplayInfo(virtualDisplay!!.display.displayId)
    }

    override var scalingFactor: Double
        get() = scale
        set(value) {
        // The same value returns early, so there is no density update and no layout change.
        if (scalingFactor == value) {
            return
        }

        sizeAdjust = !sizeAdjust
        // scale is stored before the call below because scaledDisplayDensity reads it.
        scale = value
        val currentUser = ActivityManager.getService().currentUser
        windowManager.setForcedDisplayDensityForUser(
            displayId,
            scaledDisplayDensity,
            currentUser.id
        )
        updateLayoutParams()
    }


    fun setTouchEnabled(touch: Boolean) {
        touchEnabled = touch
    }

    fun setViewId(viewId: Int) {}

    private fun updateLayoutParams() {
        // Example: content 300.2 x 200.0 with sizeAdjust true gives 302 x 201.
        val adj = if (sizeAdjust) 1 else 0

        val adjustedWidth = ceil(
            contentWidth
        ).toInt() + adj
        val adjustedHeight = ceil(
            contentHeight
        ).toInt() + adj
        val left = floor(offsetX).toInt()
        val top = floor(offsetY).toInt()
        val windowManager =
            context.getSystemService(WindowManager::class.java)
        val metrics = DisplayMetrics()
        windowManager!!.defaultDisplay.getRealMetrics(metrics)
        // Only a warning: a size larger than the real screen is still applied.
        if ((adjustedHeight > metrics.heightPixels) || adjustedWidth > metrics.widthPixels) {
            Log.w(
                "AppView",
                ("Creating a virtual display of size: [" + adjustedWidth + ", " + adjustedHeight +
                        "] may result in problems" +
                        "(https://github.com/flutter/flutter/issues/2897)." +
                        "It is larger than the device screen size: [" +
                        metrics.widthPixels + ", " + metrics.heightPixels + "].")
            )
        }

        invalidate()

        // Existing FrameLayout params are edited in place; any other kind of params is replaced
        // with new FrameLayout params.
        val currentLp = layoutParams

        val lp: FrameLayout.LayoutParams?
        if (currentLp is FrameLayout.LayoutParams) {
            lp = currentLp
        } else {
            lp = null
        }

        var newLp = lp

        if (newLp == null) {
            newLp = FrameLayout.LayoutParams(adjustedWidth, adjustedHeight)
        }

        newLp.width = adjustedWidth
        newLp.height = adjustedHeight
        newLp.leftMargin = left
        newLp.topMargin = top
        // Assigning layoutParams, even the same object, makes the view lay out again.
        layoutParams = newLp
    }

    /**
     * Mirrors the display again, so the mirror layer follows the task that now shows on it.
     */
    override fun refresh() {
        if (virtualDisplay == null) return
        // The old mirror layer is detached and dropped, so attachMirror's null check lets a new
        // mirror be made.
        surfaceControl?.let { transaction.reparent(it, null).apply() }
        surfaceControl = null
        attachMirror()
    }

    fun attachMirror() {

        // An existing mirror makes this return early, so repeated calls do not stack layers.
        if (surfaceControl != null) {
            return
        }

        surfaceControl = SurfaceControl()
        val valid = windowManager.mirrorDisplay(
            displayId, surfaceControl
        )

        // surfaceControl is cleared before this exception, so a later call tries to mirror again.
        if (!valid) {
            surfaceControl = null
            throw IllegalStateException("Failed to mirror virtual display")
        }

        // The mirror goes under this view's own surface and is shown in a single applied
        // transaction.
        transaction
            .reparent(surfaceControl!!, getSurfaceControl())
            .show(surfaceControl!!)
            .apply()
    }

    private fun releaseResources() {
        // Reached from both release and finalize; each step checks for null, so a second call
        // finds nothing left to free.
        holder.removeCallback(surfaceCallback)
        surfaceControl?.let {
            transaction.reparent(it, null).apply()
            it.release()
            surfaceControl = null
        }

        virtualDisplay?.release()
        virtualDisplay = null
        viewCallback = null
        launchPackage = ""
    }

    fun updateDisplayLocation() {
        // Does nothing until a display exists and the view is attached, since the session call
        // needs this view's window.
        if (isReady) {
            try {
                val displayId =
                    virtualDisplay!!.display.displayId
                WindowManagerGlobal.getWindowSession()
                    .updateDisplayContentLocation(
                        window,
                        floor(offsetX).toInt(),
                        floor(offsetY).toInt(),
                        displayId
                    )
            } catch (remoteException: RemoteException) {
                // A failed remote call is only printed, and the stored offsets stay as they were
                // set.
                remoteException.printStackTrace()
            }
        }
    }

    companion object {
        const val DEFAULT_VIEW_ID: Int = 0
    }
}
