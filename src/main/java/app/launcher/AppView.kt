/*
 * Shows a virtual display inside a SurfaceView. initVirtualDisplay creates the display at the
 * view's size and reparents its content into a container layer under this view's surface. Content
 * size and offset feed updateLayout, which sets the FrameLayout size and margins, and
 * updateDisplayLocation, which reports the offset once the display exists. Input events are
 * retargeted to the display's id, and releaseResources tears everything down.
 */
package app.launcher

import android.app.ActivityManager
import android.graphics.Matrix
import android.graphics.Rect
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.os.RemoteException
import android.util.DisplayMetrics
import android.util.Log
import android.view.IWindowManager
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.SurfaceControl
import android.view.SurfaceSession
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import app.display.DisplayRegistrar
import com.example.car_launcher.MainActivity
import kotlin.math.ceil
import kotlin.math.floor

class AppView(
    activity: MainActivity,
    private val params: app.view.AppViewParams,
) : SurfaceView(activity, null), app.view.AppView {
    private val surfaceCallback = SurfaceCallback(this)
    /**
     * Reused for each surface change made here: showing the container layer and detaching it on
     * release.
     */
    @JvmField val transaction = SurfaceControl.Transaction()
    @JvmField var surfaceControl: SurfaceControl? = null
    @JvmField var virtualDisplay: VirtualDisplay? = null

    /**
     * Holds one action for runWhenReady; a later call made before the display exists replaces it.
     */
    @JvmField var pendingViewAction: DisplayRegistrar? = null
    @JvmField var targetPackage = ""
    @JvmField var displayCallback: ((Any, Any, Any) -> Any)? = null

    /**
     * Toggled rather than set; while true, updateLayout adds one pixel to both width and height.
     */
    private var needsPadding = false
    private var contentWidth = 0.0
    private var contentHeight = 0.0
    private var offsetX = 0.0
    private var offsetY = 0.0
    var cropRect = Rect()
    var touchEnabled = false
    override var currentPackageName: String? = null

    val inputMethodManager = activity.getSystemService(InputMethodManager::class.java)
    val windowManager: IWindowManager = WindowManagerGlobal.getWindowManagerService()!!

    override var scalingFactor: Double = params.scalingFactor
        set(value) {
            if (field == value) return
            // Flipping the padding makes the next layout one pixel different, e.g. 800x480 becomes
            // 801x481, then 800x480 again on the next change.
            needsPadding = !needsPadding
            field = value
            val userId = ActivityManager.getService().currentUser.id
            // Forces floor(scalingFactor × densityDpi) on this display for the current user, e.g.
            // 0.75 at 320 dpi gives 240.
            windowManager.setForcedDisplayDensityForUser(displayId, scaledDisplayDensity, userId)
            updateLayout()
        }

    init {
        holder.addCallback(surfaceCallback)
        // No display exists yet, so only the layout params are set here and updateDisplayLocation
        // returns early.
        setContentSize(params.logicalWidth, params.logicalHeight)
    }

    override val viewId: Int get() = params.viewId
    /**
     * -1 until initVirtualDisplay has created a display.
     */
    override val displayId: Int get() = virtualDisplay?.display?.displayId ?: -1

    private val baseDisplayDensity: Int
        get() = context.resources.displayMetrics.densityDpi

    val scaledDisplayDensity: Int
        get() = floor(scalingFactor * baseDisplayDensity).toInt()

    override val touchOffsetX: Float get() = offsetX.toFloat()
    override val touchOffsetY: Float get() = offsetY.toFloat()

    private val isReady: Boolean
        get() = virtualDisplay != null && isAttachedToWindow

    fun setViewId(id: Int) { }

    override fun setContentSize(width: Double, height: Double) {
        contentWidth = width
        contentHeight = height
        updateDisplayLocation()
        updateLayout()
    }

    override fun setOffset(x: Double, y: Double) {
        offsetX = x
        offsetY = y
        updateDisplayLocation()
        updateLayout()
    }

    /**
     * Runs the action at once if the display exists; otherwise parks it, replacing any earlier
     * pending action.
     */
    override fun runWhenReady(action: DisplayRegistrar) {
        if (virtualDisplay != null) {
            action.invoke(viewId, this)
        } else {
            pendingViewAction = action
        }
    }

    override fun release() = releaseResources()
    override fun hide() {
        virtualDisplay?.setDisplayState(false)
        visibility = View.GONE
    }

    override fun show() {
        virtualDisplay?.setDisplayState(true)
        visibility = View.VISIBLE
        // Flipping the padding forces a layout one pixel different from the current one, so the
        // view is laid out again.
        needsPadding = !needsPadding
        updateLayout()
        updateDisplayLocation()
    }

    /**
     * Calls the listener at once only when the display already exists; otherwise the package and
     * listener are just stored.
     */
    override fun attachPackage(packageName: String, listener: (Any, Any, Any) -> Any) {
        displayCallback = listener
        targetPackage = packageName
        if (virtualDisplay != null) {
            listener(viewId, displayId, packageName)
        }
    }

    protected fun finalize() = releaseResources()

    override fun injectInputEvents() {
        val display = virtualDisplay ?: return
        val targetId = display.display.displayId
        // Sends a down and then an up key event, both addressed to the display's id.
        windowManager.injectInputAfterTransactionsApplied(KeyEventFactory.createKeyEvent(KeyEvent.ACTION_DOWN, targetId), 0)
        windowManager.injectInputAfterTransactionsApplied(KeyEventFactory.createKeyEvent(KeyEvent.ACTION_UP, targetId), 0)
    }

    override fun injectMotionEvent(event: MotionEvent) {
        val display = virtualDisplay ?: return
        // Mutates the caller's event in place.
        event.setDisplayId(display.display.displayId)
        windowManager.injectInputAfterTransactionsApplied(event, 0)
    }

    fun reportActivityView() {
        val display = virtualDisplay ?: return
        val targetId = display.display.displayId
        inputMethodManager!!.reportActivityView(targetId, null)
    }

    fun initVirtualDisplay(session: SurfaceSession) {
        // Throws IllegalStateException on a second call; after a failed creation the field is
        // null, so a retry passes this check.
        check(virtualDisplay == null) { "Trying to initialize for the second time." }
        // Uses the view's current pixel size, so this needs a view that has already been laid out.
        val w = width
        val h = height
        val vd = context.getSystemService(DisplayManager::class.java)!!.createVirtualDisplay(
            "AppViewVirtualDisplay@${System.identityHashCode(this)}",
            w,
            h,
            scaledDisplayDensity,
            null,
            VIRTUAL_DISPLAY_BASE_FLAGS,
        )
        virtualDisplay = vd
        if (vd == null) {
            Log.e(TAG, "Failed to initialize AppView")
            return
        }
        val dId = vd.display.displayId
        // Container layer under this view's own surface; the display's content is reparented into
        // it below.
        this.surfaceControl = SurfaceControl.Builder(session)
            .setContainerLayer()
            .setParent(getSurfaceControl())
            .setName("AppViewVirtualDisplay")
            .build()
        try {
            WindowManagerGlobal.getWindowSession().reparentDisplayContent(window, this.surfaceControl, dId)
            windowManager.dontOverrideDisplayInfo(dId)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
        transaction.show(surfaceControl).apply()
    }

    fun updateLayout() {
        // Sizes round up and offsets round down, e.g. width 99.2 at x 10.6 gives width 100 (101
        // with padding) and left margin 10.
        val offset = if (needsPadding) 1 else 0
        val w = ceil(contentWidth).toInt() + offset
        val h = ceil(contentHeight).toInt() + offset
        val x = floor(offsetX).toInt()
        val y = floor(offsetY).toInt()

        val metrics = DisplayMetrics()
        context.getSystemService(WindowManager::class.java)!!.defaultDisplay.getRealMetrics(metrics)

        // An oversized layout only logs a warning; the layout is still applied.
        if (h > metrics.heightPixels || w > metrics.widthPixels) {
            Log.w(TAG, "Creating a virtual display of size: [$w, $h] may result in " +
                    "problems(https://github.com/flutter/flutter/issues/2897).It is larger than " +
                    "the device screen size: [${metrics.widthPixels}, ${metrics.heightPixels}].")
        }

        invalidate()

        // Any params type other than FrameLayout's is replaced. This local shadows the
        // constructor's params.
        val params = layoutParams as? FrameLayout.LayoutParams ?: FrameLayout.LayoutParams(w, h)
        params.width = w
        params.height = h
        params.leftMargin = x
        params.topMargin = y
        layoutParams = params
    }

    fun releaseResources() {
        // Removed first so that no surface event arrives during teardown.
        holder.removeCallback(surfaceCallback)
        surfaceControl?.let {
            transaction.reparent(it, null).apply()
            it.release()
            surfaceControl = null
        }
        // The null checks make a repeated call skip the layer and display steps.
        if (virtualDisplay != null) {
            reportActivityView()
            virtualDisplay!!.release()
            virtualDisplay = null
        }
        displayCallback = null
        targetPackage = ""
    }

    fun updateDisplayLocation() {
        // Needs the display id and an attached window, so calls made before both exist do nothing.
        if (!isReady) return
        try {
            val dId = virtualDisplay!!.display.displayId
            inputMethodManager!!.reportActivityView(dId, getScreenToTaskMatrix())
            WindowManagerGlobal.getWindowSession().updateDisplayContentLocation(
                window,
                floor(offsetX).toInt(),
                floor(offsetY).toInt(),
                dId,
            )
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    /**
     * The view's own matrix, shifted by the unrounded offset.
     */
    private fun getScreenToTaskMatrix(): Matrix = Matrix().apply {
        set(matrix)
        postTranslate(offsetX.toFloat(), offsetY.toFloat())
    }
    /**
     * Same rounding as updateLayout without the padding pixel: offset (10.6, 4.2) and size 99.2x50
     * give Rect(10, 4, 110, 54).
     */
    val physicalRect get() = Rect(floor(offsetX).toInt(), floor(offsetY).toInt(),
        ceil(contentWidth).toInt() + floor(offsetX).toInt(), ceil(contentHeight).toInt() + floor(offsetY).toInt())
    companion object {
        const val DEFAULT_STATE = 0
        private const val TAG = "AppView"
        private const val VIRTUAL_DISPLAY_BASE_FLAGS = 265
    }
}
