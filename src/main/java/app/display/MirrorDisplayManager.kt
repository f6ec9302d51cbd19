/*
 * Manages app views shown on mirrored displays inside a Flutter view. Create, resize, show, hide
 * and remove requests act on views kept in a map by id, while launches and visibility checks go to
 * a registry chosen by SDK level at construction. A new view is built by the factory, stored,
 * added as a child of the FlutterView that holds the surface view, and registered through the
 * registrar passed to runWhenReady. Pointer events arriving as raw lists are rebuilt into
 * MotionEvents and injected into the matching view. mSurfaceViewHolder must be set before displays
 * are created or removed.
 */
package app.display

import android.os.Build
import android.os.RemoteException
import android.view.MotionEvent
import android.view.View
import app.core.HotspotCallback
import app.core.Messenger
import app.input.TouchKey
import app.platform.PointerEvent
import app.surface.SurfaceCallbackBase
import app.tracking.MotionEventStore
import app.view.AppView
import app.view.AppViewParams
import app.view.DisplayRegistry
import app.viewfactory.AppViewFactory
import com.example.car_launcher.MainActivity
import io.flutter.embedding.android.AndroidTouchProcessor
import io.flutter.embedding.android.FlutterView
import io.flutter.embedding.engine.renderer.FlutterRenderer

class MirrorDisplayManager(
    private val activity: MainActivity, val messenger: Messenger, renderer: FlutterRenderer
) : DisplayMethodHandler {
    /**
     * Views keyed by the viewId they were created with; the other methods look them up by the id
     * they are given, and an unknown id is ignored.
     */
    val views: HashMap<Int, AppView>
    private val eventStore: MotionEventStore
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException; its surface
     * view's parent is cast to FlutterView, which throws ClassCastException for any other parent.
     */
    lateinit var mSurfaceViewHolder: SurfaceCallbackBase
    private val viewFactory: AppViewFactory
    val displayManager: DisplayRegistry
    /**
     * Same object as displayManager, exposed under a second name.
     */
    val displayListener: DisplayRegistry get() = displayManager


    override fun createDisplay(request: VirtualDisplayViewCreationRequest, callback: HotspotCallback) {
        val viewId = request.viewId
        // A duplicate viewId is rejected before any view is built, so the existing entry and its
        // attached view stay untouched.
        if (views[viewId] != null) {
            throw IllegalStateException("Exist mirror display entry")
        }
        val view = viewFactory.createView(
            AppViewParams(
                viewId = viewId,
                logicalWidth = request.logicalWidth,
                logicalHeight = request.logicalHeight,
                scalingFactor = request.scale
            )
        )
        // Registration in the display registry is left to the registrar, which the view runs
        // through runWhenReady.
        view.runWhenReady(DisplayRegistrar(this, callback))
        views[viewId] = view

        (mSurfaceViewHolder.surfaceView.parent as FlutterView).run {
            // Make the FlutterView's touch processor track motion events so they can be looked up later
            val field = FlutterView::class.java.getDeclaredField("androidTouchProcessor")
            // getDeclaredField throws NoSuchFieldException if the field is absent; isAccessible
            // lets it be read whatever its visibility.
            field.isAccessible = true
            (field[this] as AndroidTouchProcessor?)?.let {
                // If the touch processor is null, tracking is left as it was but the view is still
                // added.
                val trackingField = AndroidTouchProcessor::class.java.getDeclaredField("trackMotionEvents")
                trackingField.isAccessible = true
                trackingField[it] = true
            }
            // The view is stored in views before this point, so an exception from the reflection
            // above leaves it stored but not attached.
            this.addView(view as View)
        }
    }

    override fun removeDisplay(displayId: Int) {
        // The registry entry is removed even when no view is stored under this id; a stored view
        // is then detached, hidden and released in that order.
        displayManager.removeDisplay(displayId)
        views.remove(displayId)?.let {
            (mSurfaceViewHolder.surfaceView.parent as FlutterView).removeView(it as View)
            it.hide()
            it.release()
        }
    }

    fun hasPackage(packageName: String): Boolean {
        return displayManager.isAppVisible(packageName)
    }


    fun turnOff(displayId: Int) {
        views[displayId]?.hide()
    }

    fun turnOn(displayId: Int) {
        views[displayId]?.show()
    }

    /**
     * Calls injectInputEvents on the view with no arguments; an unknown id does nothing.
     */
    fun performBackPress(displayId: Int) {
        views[displayId]?.injectInputEvents()
    }

    override fun resize(request: ResizeRequest, listener: ResizeListener) {
        // With an unknown viewId nothing is resized, but the reply is still posted.
        views[request.viewId]?.setContentSize(request.width, request.height)
        // The reply is posted 128 ms later on the main thread, after setContentSize.
        activity.mainThreadHandler.postDelayed(ResizeReply(listener, request), 128)
    }

    fun setScalingFactor(displayId: Int, scale: Double) {
        views[displayId]?.scalingFactor = (scale)
    }

    fun launchAppInView(displayId: Int, packageName: String, value: Double) {
        displayManager.launchAppInView(displayId, packageName, value)
    }

    fun launchApp(packageName: String) {
        displayManager.launchApp(packageName)
    }

    @Throws(RemoteException::class)
    override fun onPointerEvent(pointerEvent: PointerEvent) {
        // Events for ids with no stored view are dropped without error.
        val view = views[pointerEvent.displayId] ?: return
        // Tool and touch axes are multiplied by this density, while x and y are only shifted by
        // the view's touch offsets.
        val density = activity.resources.displayMetrics.density

        // Each raw pointer is a list of at least nine Doubles ordered orientation, pressure, size,
        // toolMajor, toolMinor, touchMajor, touchMinor, x, y; a non-Double entry throws
        // ClassCastException. Example: density 2.0, touchMajor 5.0, x 100.0 and touchOffsetX 20
        // give touchMajor 10.0 and x 120.0.
        val pointerPropertiesList = (pointerEvent.rawPointerCoords as List<List<Any>>).map {
            MotionEvent.PointerCoords().apply {
                this.orientation = (it[0] as Double).toFloat()
                this.pressure = (it[1] as Double).toFloat()
                this.size = (it[2] as Double).toFloat()
                this.toolMajor = (it[3] as Double).toFloat() * density
                this.toolMinor = (it[4] as Double).toFloat() * density
                this.touchMajor = (it[5] as Double).toFloat() * density
                this.touchMinor = (it[6] as Double).toFloat() * density
                this.x = (it[7] as Double).toFloat() + view.touchOffsetX
                this.y = (it[8] as Double).toFloat() + view.touchOffsetY
                // A size or pressure of zero is replaced by 1.0, so a raw pressure of 0.0 reaches
                // the view as 1.0.
                this.size = if (size == 0f) 1.0f else this.size
                this.pressure = if (pressure == 0f) 1.0f else this.pressure
            }
        }.toTypedArray()

        // Each pointer property list holds the pointer id then the tool type, both as Int; these
        // arrays line up with the coordinates by index.
        val pointerPropertiesList1 = (pointerEvent.rawPointerPropertiesList as List<List<*>>).map {
            MotionEvent.PointerProperties().apply {
                id = it[0] as Int
                toolType = it[1] as Int
            }
        }.toTypedArray()

        // An event stored under the same motion event id supplies the times, meta and button
        // state, precisions, device, edge flags, source and flags; the action, pointer count and
        // pointer data always come from the incoming event.
        val lastEvent = eventStore.pollEvent(TouchKey(pointerEvent.motionEventId))
        var event: MotionEvent? = null

        if (lastEvent != null) {
            event = MotionEvent.obtain(
                lastEvent.downTime,
                lastEvent.eventTime,
                pointerEvent.action,
                pointerEvent.pointerCount,
                pointerPropertiesList1,
                pointerPropertiesList,
                lastEvent.metaState,
                lastEvent.buttonState,
                lastEvent.xPrecision,
                lastEvent.yPrecision,
                lastEvent.deviceId,
                lastEvent.edgeFlags,
                lastEvent.source,
                lastEvent.flags
            )
        } else  {
            // Without a stored event every field comes from the incoming event, with its down and
            // event times converted to Long.
            event = MotionEvent.obtain(
                pointerEvent.downTime.toLong(),
                pointerEvent.eventTime.toLong(),
                pointerEvent.action,
                pointerEvent.pointerCount,
                pointerPropertiesList1,
                pointerPropertiesList,
                pointerEvent.metaState,
                pointerEvent.buttonState,
                pointerEvent.xPrecision,
                pointerEvent.yPrecision,
                pointerEvent.deviceId,
                pointerEvent.edgeFlags,
                pointerEvent.source,
                pointerEvent.flags
            )
        }
        // The event came from MotionEvent's pool and is recycled as soon as injectMotionEvent
        // returns.
        view.injectMotionEvent(event!!)
        event.recycle()
    }

    init {
        views = HashMap()
        eventStore = MotionEventStore.getInstance()

        // Factory and registry are both picked for SDK 29 to 33; any other SDK makes construction
        // throw RuntimeException before the adapter is set.
        viewFactory = when (Build.VERSION.SDK_INT) {
             29 ->  AppViewFactory(activity, 2)
             30 ->  AppViewFactory(activity, 3)
             31 ->  AppViewFactory(activity, 4)
             32 ->  AppViewFactory(activity, 4)
             33 ->  AppViewFactory(activity, 5)
            else -> throw RuntimeException("Unsupported android version: ${Build.VERSION.SDK_INT}")
        }
        displayManager = when (Build.VERSION.SDK_INT) {
            29 ->  app.launcher.AppHost(activity)
            30 ->  app.device.MultiDisplayLauncher(activity)
            31 ->  app.garvemex.LauncherController(activity)
            32 ->  app.garvemex.LauncherController(activity)
            33 ->  app.garvemex.control.LauncherDisplayManager(activity)
            else -> throw RuntimeException("Unsupported android version: ${Build.VERSION.SDK_INT}")
        }
        // Set last, after every field is assigned, because the adapter reads this manager's
        // messenger when it is invoked.
        displayManager.createAdapter = DisplayCreateAdapter(this)
    }
}
