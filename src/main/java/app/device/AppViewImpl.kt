/*
 * Shows another app's display content inside this SurfaceView by backing it with a private virtual
 * display. initDisplay creates that display at the view's current size, builds a container surface
 * parented to this view's surface and reparents the display's content into it. Content size and
 * offset feed two paths: updateLayoutParams sizes and places the view inside a FrameLayout, and
 * reportLocation tells the input method manager and window session where the content sits on
 * screen. Touches and keys are injected after switching their display id to the virtual display.
 * releaseDisplay undoes initDisplay and also runs from release and finalize.
 */
package app.device

import android.app.ActivityManager
import android.content.pm.UserInfo
import android.graphics.Matrix
import android.graphics.Rect
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.hardware.input.InputManager
import android.os.RemoteException
import android.util.DisplayMetrics
import android.util.Log
import android.view.Display
import android.view.IWindowManager
import android.view.MotionEvent
import android.view.SurfaceControl
import android.view.SurfaceSession
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import app.display.DisplayRegistrar
import app.view.AppView
import app.view.AppViewParams
import com.example.car_launcher.MainActivity
import kotlin.math.floor

class AppViewImpl(activity: MainActivity, private val config: AppViewParams) :
    SurfaceView(activity), AppView {
    /**
     * Set by attachPackage and cleared by releaseDisplay; called with the view id, display id and
     * package name.
     */
    @JvmField var listener: ((Any, Any, Any) -> Any)? = null
    /**
     * Holds the package given to attachPackage; releaseDisplay resets it to "".
     */
    @JvmField var pendingPackage: String? = ""
    /**
     * Filled only by runWhenReady while no virtual display exists; one slot, so a later call
     * replaces an earlier one.
     */
    @JvmField var pendingCallback: DisplayRegistrar? = null
    private var currentPackage: String? = null
    @JvmField var surfaceControl: SurfaceControl? = null
    /**
     * Non-null only between a successful initDisplay and releaseDisplay; most methods return early
     * while it is null.
     */
    @JvmField var virtualDisplay: VirtualDisplay? = null
    private val observer: SurfaceCallback = SurfaceCallback(this)
    private val inputMethodManager: InputMethodManager? =
        activity.getSystemService(InputMethodManager::class.java)
    private val windowManager: IWindowManager? = WindowManagerGlobal.getWindowManagerService()
    /**
     * One transaction object is reused to show the container in initDisplay and to detach it in
     * releaseDisplay.
     */
    @JvmField val transaction: SurfaceControl.Transaction = SurfaceControl.Transaction()
    /**
     * Toggled by each scale change and each show; while true updateLayoutParams adds one pixel to
     * width and height, so back-to-back layouts request sizes that differ by one pixel.
     */
    private var flipped = false
    private var contentWidth = 0.0
    private var contentHeight = 0.0
    private var offsetX = 0.0
    private var offsetY = 0.0
    var touchEnabled = false
    /**
     * Equal values are ignored. Otherwise the new factor is stored and the virtual display gets a
     * forced density of scaledDisplayDensity for the current user before the layout is redone.
     */
    override var scalingFactor: Double = config.scalingFactor
        set(scalingFactor) {
            if (field == scalingFactor) {
                return
            }
            flipped = !flipped
            field = scalingFactor
            val user: UserInfo = ActivityManager.getService().getCurrentUser()
            windowManager!!.setForcedDisplayDensityForUser(
                displayId,
                scaledDisplayDensity,
                user.id
            )
            updateLayoutParams()
        }
    var cropRect: Rect = Rect()

    init {
        holder.addCallback(observer)
        // No virtual display exists yet at this point, so reportLocation returns early and only
        // the layout params are set.
        setContentSize(config.logicalWidth, config.logicalHeight)
    }

    /**
     * Assignments are ignored; the id always comes from config.
     */
    override var viewId: Int
        get() = config.viewId
        set(value) {}

    override var currentPackageName: String?
        get() = currentPackage
        set(currentPackage) {
            this.currentPackage = currentPackage
        }
    /**
     * Display.INVALID_DISPLAY before initDisplay, after releaseDisplay, or when the virtual
     * display has no Display.
     */
    override val displayId: Int
        get() {
            if (virtualDisplay == null || virtualDisplay!!.getDisplay() == null) {
                return Display.INVALID_DISPLAY
            }
            return virtualDisplay!!.getDisplay().getDisplayId()
        }
    override val touchOffsetX: Float
        get() = offsetX.toFloat()
    override val touchOffsetY: Float
        get() = offsetY.toFloat()
    private val baseDisplayDensity: Int
        private get() = context.getResources().getDisplayMetrics().densityDpi

    /**
     * reportLocation needs both a virtual display and a window to report against.
     */
    private val ready: Boolean
        private get() = virtualDisplay != null && this.isAttachedToWindow()
    /**
     * Rounds down, e.g. factor 0.7 at 213 dpi gives 149.1, stored as 149.
     */
    val scaledDisplayDensity: Int
        get() = floor(scalingFactor * baseDisplayDensity).toInt()

    /**
     * The view's own transform followed by a shift by the offset, handed to the input method
     * manager as the screen-to-content mapping.
     */
    private val screenToTaskMatrix: Matrix
        private get() {
            val m = Matrix()
            m.set(matrix)
            m.postTranslate(offsetX.toFloat(), offsetY.toFloat())
            return m
        }

    /**
     * Offsets are floored and sizes ceiled, so offset (10.6, 20.2) with size 100.3 by 50.1 gives
     * Rect(10, 20, 111, 71).
     */
    val physicalRect: Rect
        get() {
            val left: Int = kotlin.math.floor(offsetX).toInt()
            val right: Int = left + kotlin.math.ceil(contentWidth).toInt()
            val top: Int = kotlin.math.floor(offsetY).toInt()
            return Rect(
                left,
                top,
                right,
                (top + kotlin.math.ceil(contentHeight).toInt())
            )
        }

    /**
     * Releases the surface and virtual display if the object is finalized while they are still
     * held.
     */
    fun finalize() {
        releaseDisplay()
    }

    /**
     * Turns the virtual display on before showing the view; flipping the one-pixel shim makes the
     * new layout params differ in size from the last ones.
     */
    override fun show() {
        if (virtualDisplay != null) {
            virtualDisplay!!.setDisplayState(true)
        }
        setVisibility(View.VISIBLE)
        flipped = !flipped
        updateLayoutParams()
        reportLocation()
    }

    /**
     * Turns the virtual display off and removes the view from layout, without touching the layout
     * params.
     */
    override fun hide() {
        if (virtualDisplay != null) {
            virtualDisplay!!.setDisplayState(false)
        }
        visibility = View.GONE
    }

    override fun release() {
        releaseDisplay()
    }

    override fun setContentSize(width: Double, height: Double) {
        contentWidth = width
        contentHeight = height
        reportLocation()
        updateLayoutParams()
    }

    /**
     * Reports the location before the layout is redone; both read the new offsets.
     */
    override fun setOffset(x: Double, y: Double) {
        offsetX = x
        offsetY = y
        reportLocation()
        updateLayoutParams()
    }

    /**
     * Passing a null matrix to the input method manager clears the mapping reported for this
     * display.
     */
    fun resetActivityView() {
        if (virtualDisplay == null) {
            return
        }
        this.inputMethodManager!!.reportActivityView(this.displayId, null)
    }

    /**
     * Queues two key events, built from InputEvents.createKeyEvent with 0 and then 1, to the
     * virtual display without waiting for delivery.
     */
    override fun injectInputEvents() {
        if (virtualDisplay == null) {
            return
        }
        val displayId: Int = virtualDisplay!!.getDisplay().getDisplayId()
        val inputManager = InputManager.getInstance()
        inputManager.injectInputEvent(
            InputEvents.createKeyEvent(0, displayId),
            InputManager.INJECT_INPUT_EVENT_MODE_ASYNC
        )
        inputManager.injectInputEvent(
            InputEvents.createKeyEvent(1, displayId),
            InputManager.INJECT_INPUT_EVENT_MODE_ASYNC
        )
    }

    /**
     * Rewrites the caller's event in place to target the virtual display; the window manager
     * injects it only after pending surface transactions are applied.
     */
    override fun injectMotionEvent(event: MotionEvent) {
        if (virtualDisplay == null) {
            return
        }
        event.setDisplayId(virtualDisplay!!.getDisplay().getDisplayId())
        windowManager!!.injectInputAfterTransactionsApplied(event, InputManager.INJECT_INPUT_EVENT_MODE_ASYNC)
    }

    /**
     * Runs the callback at once when the display already exists; otherwise it is stored in
     * pendingCallback rather than called.
     */
    override fun runWhenReady(callback: DisplayRegistrar) {
        if (virtualDisplay != null) {
            callback(viewId, this)
        } else {
            pendingCallback = callback
        }
    }

    /**
     * Sends the content transform to the input method manager and the floored offsets to the
     * window session; a RemoteException is printed and swallowed, so a failed report leaves the
     * old location in place.
     */
    fun reportLocation() {
        if (!this.ready) {
            return
        }
        try {
            val displayId: Int = virtualDisplay!!.getDisplay().getDisplayId()
            inputMethodManager!!.reportActivityView(displayId, screenToTaskMatrix)
            WindowManagerGlobal.getWindowSession()
                .updateDisplayContentLocation(
                    this.window, kotlin.math.floor(offsetX).toInt(), kotlin.math.floor(
                        offsetY
                    ).toInt(), displayId
                )
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    /**
     * May be called once per display lifetime. It uses the view's current width and height, so
     * calling it before layout requests a zero-sized display.
     */
    fun initDisplay(session: SurfaceSession) {
        if (virtualDisplay != null) {
            throw IllegalStateException("Trying to initialize for the second time.")
        }
        val width: Int = this.width
        val height: Int = this.height
        val displayManager: DisplayManager = this.context.getSystemService(DisplayManager::class.java)!!
        // The identity hash in the name gives each view instance its own display name; 265 is
        // passed as the display flags.
        virtualDisplay =
            displayManager.createVirtualDisplay(
                "AppViewVirtualDisplay@" + System.identityHashCode(
                        this
                    ), width, height, scaledDisplayDensity, null,
                265
            )
        // On failure nothing else is built and displayId stays Display.INVALID_DISPLAY.
        if (virtualDisplay == null) {
            Log.e("AppView", "Failed to initialize AppView")
            return
        }
        val displayId: Int = virtualDisplay!!.getDisplay().getDisplayId()
        // A container layer parented to this view's surface, so the reparented display content is
        // placed and clipped along with the view.
        surfaceControl = SurfaceControl.Builder(
            session
        )
            .setContainerLayer()
            .setParent(getSurfaceControl())
            .setName("AppViewVirtualDisplay")
            .build()
        // If either remote call fails, the error is printed and the container is still shown
        // below.
        try {
            WindowManagerGlobal.getWindowSession()
                .reparentDisplayContent(this.window, surfaceControl, displayId)
            this.windowManager!!.dontOverrideDisplayInfo(displayId)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
        transaction.show(surfaceControl).apply()
    }

    /**
     * Sizes are ceiled plus the shim and offsets floored; content 800.2 by 480 at offset (12.7, 0)
     * gives 802 by 481 with the shim on, or 801 by 480 with it off, at margins (12, 0).
     */
    private fun updateLayoutParams() {
        val frameShim = if (flipped) 1 else 0
        val lpWidth: Int = kotlin.math.ceil(contentWidth).toInt() + frameShim
        val lpHeight: Int = kotlin.math.ceil(contentHeight).toInt() + frameShim
        val lpLeft: Int = kotlin.math.floor(offsetX).toInt()
        val lpTop: Int = kotlin.math.floor(offsetY).toInt()
        val wm: WindowManager = this.context.getSystemService(
            WindowManager::class.java
        )!!
        val metrics: DisplayMetrics = DisplayMetrics()
        wm.defaultDisplay.getRealMetrics(metrics)
        val screenWidth: Int = metrics.widthPixels
        val screenHeight: Int = metrics.heightPixels
        // Only warns when the request is larger than the real screen metrics; the size is still
        // applied.
        if (lpHeight > screenHeight || lpWidth > screenWidth) {
            Log.w(
                "AppView",
                "Creating a virtual display of size: [" + lpWidth + ", " + lpHeight + "] may result in problems" +
                        "(https://github.com/flutter/flutter/issues/2897)." +
                        "It is larger than the device screen size: [" + screenWidth + ", " + screenHeight + "]."
            )
        }
        invalidate()
        val lp: FrameLayout.LayoutParams
        val prev: ViewGroup.LayoutParams? = this.layoutParams
        // Existing FrameLayout params are reused so that their other fields are kept; only size
        // and margins are overwritten.
        if (prev is FrameLayout.LayoutParams) {
            lp = prev
        } else {
            lp = FrameLayout.LayoutParams(lpWidth, lpHeight)
        }
        lp.width = lpWidth
        lp.height = lpHeight
        lp.leftMargin = lpLeft
        lp.topMargin = lpTop
        // Assigning layoutParams requests a new layout with the updated size and margins.
        layoutParams = lp
    }

    /**
     * Removes the surface callback first. The container is detached before it is released, and the
     * input method mapping is cleared before the display is released. A second call finds both
     * fields null and only repeats the callback removal and field resets.
     */
    private fun releaseDisplay() {
        holder.removeCallback(this.observer)
        if (surfaceControl != null) {
            transaction.reparent(surfaceControl!!, null).apply()
            surfaceControl!!.release()
            surfaceControl = null
        }
        if (virtualDisplay != null) {
            resetActivityView()
            virtualDisplay!!.release()
            virtualDisplay = null
        }
        listener = null
        pendingPackage = ""
    }

    /**
     * Stores the callback and package; the callback runs right away only if the virtual display
     * already exists, otherwise both are just kept.
     */
    override fun attachPackage(packageName: String, callback: (Any, Any, Any) -> Any) {
        listener = callback
        pendingPackage = packageName
        if (virtualDisplay != null) {
            callback(viewId, displayId, packageName)
        }
    }

    companion object {
        @JvmField
        val DEFAULT_FLAG: Int = 0
    }
}
