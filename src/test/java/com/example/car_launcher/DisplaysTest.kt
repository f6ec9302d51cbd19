package com.example.car_launcher

import android.content.ComponentName
import android.graphics.Point
import android.hardware.display.DisplayManager
import android.os.Handler
import android.os.Looper
import android.view.Display
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import device.DevicePackages
import device.ShadowDeviceActivityManager
import device.ShadowDeviceActivityTaskManager as Tasks
import device.ShadowDeviceInputManager
import io.flutter.embedding.android.FlutterView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DisplaysTest {
    private lateinit var flutter: FlutterSide
    /**
     * Read through the activity on every use, so each test sees the activity's current view
     * registry.
     */
    private val vdViews get() = flutter.activity.vdViews

    @Before
    fun start() {
        flutter = FlutterSide.start()
        DevicePackages.installApp(MAPS, "Maps", 1L)
        DevicePackages.installApp(MUSIC, "Music", 1L)
    }

    /**
     * Every view is 400 by 300 at scale 1, and the reply for a new view is -1, as the create test
     * asserts.
     */
    private fun create(id: Int) = flutter.call(
        "create",
        mapOf("id" to id, "viewType" to "app", "width" to 400.0, "height" to 300.0, "direction" to 0, "scale" to 1.0, "params" to listOf(1)),
        VIEWS,
    )

    private fun launchInView(id: Int, pkg: String, scale: Double = 1.5) =
        flutter.call("launchAppInView", mapOf("viewId" to id, "packageName" to pkg, "scalingFactor" to scale))

    /**
     * Throws for an id with no view, so call it only for a view that was created.
     */
    private fun displayId(viewId: Int) = vdViews.views[viewId]!!.displayId

    private fun display(viewId: Int) =
        flutter.activity.getSystemService(DisplayManager::class.java)!!.getDisplay(displayId(viewId))

    /**
     * single fails if the package has no root task or more than one, so the tests that relaunch an
     * app also check that its task is reused.
     */
    private fun task(pkg: String) = Tasks.rootTasks().single { it.component.packageName == pkg }

    private fun status(viewId: Int, pkg: String, started: Boolean = true, crashed: Boolean = false) =
        mapOf("viewId" to viewId, "packageName" to pkg, "appStarted" to started, "crashed" to crashed)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // Jobs

    @Test
    fun launchAppStartsTheAppOnTheDefaultDisplay() {
        assertEquals(Reply(null), flutter.call("launchApp", mapOf("packageName" to MAPS)))
        assertEquals(Display.DEFAULT_DISPLAY, task(MAPS).displayId)
        assertTrue(Tasks.isVisible(task(MAPS)))
    }

    @Test
    fun createMakesAViewWithItsVirtualDisplayAndDisposeRemovesIt() {
        assertEquals(Reply(-1), create(1))
        val view = vdViews.views[1] as View
        assertTrue(view.parent is FlutterView)
        // The display takes the size passed to create, 400 by 300 pixels.
        assertEquals(Point(400, 300), Point().also { display(1).getRealSize(it) })
        assertEquals(view, vdViews.displayManager.getViewForDisplay(displayId(1)))
        val id = displayId(1)

        assertEquals(Reply(null), flutter.call("dispose", 1, VIEWS))
        assertNull(view.parent)
        assertTrue(vdViews.views.isEmpty() && vdViews.displayManager.appViews.isEmpty())
        assertNull(flutter.activity.getSystemService(DisplayManager::class.java)!!.getDisplay(id))
    }

    @Test
    fun resizeAnswersTheNewSizeAndTouchReachesTheViewsDisplay() {
        create(1)
        // The Dart side waits for the reply, which comes 128 ms later.
        Handler(Looper.getMainLooper()).post { ShadowSystemClock.advanceBy(Duration.ofMillis(128)) }
        // The posted clock step runs only when call idles the main looper, so it lands while the
        // resize waits. Without it the delayed reply never comes and call fails after five
        // seconds.
        assertEquals(Reply(mapOf("width" to 200.0, "height" to 100.0)), flutter.call("resize", mapOf("id" to 1, "width" to 200.0, "height" to 100.0), VIEWS))
        assertEquals(Point(200, 100), Point().also { display(1).getRealSize(it) })

        assertEquals(Reply(null), flutter.call("touch", touch(1, 0), VIEWS))
        val event = ShadowDeviceInputManager.injectedEvents(displayId(1)).single() as MotionEvent
        // With tracked id 0, the injected event keeps the coordinates from the Dart list and its
        // down time of 5.
        assertEquals(listOf(MotionEvent.ACTION_DOWN, 10.5f, 20.5f, 5L), listOf(event.action, event.x, event.y, event.downTime))
    }

    @Test
    fun launchAppInViewShowsTheAppOnTheViewsDisplayAtItsScale() {
        create(1)
        assertEquals(Reply(null), launchInView(1, MAPS, 1.5))
        assertEquals(displayId(1), task(MAPS).displayId)
        // 240 is 160 dpi times the 1.5 scaling factor. setScalingFactor gives 120 for 0.75 in the
        // same way.
        assertEquals(240, display(1).let { d -> android.util.DisplayMetrics().also { d.getMetrics(it) }.densityDpi })
        // The launch on a secondary display is focused once its task shows there.
        assertEquals(task(MAPS).taskId, Tasks.focusedTaskId())
    }

    @Test
    fun statusEventsShowWhichAppEachViewShows() {
        create(1)
        create(2)
        launchInView(1, MAPS)
        launchInView(2, MUSIC)
        DevicePackages.installApp(NEWS, "News", 1L)
        // A launch on the default display adds no status, so the list below holds only the two
        // view launches.
        flutter.call("launchApp", mapOf("packageName" to NEWS))
        assertEquals(listOf(status(1, MAPS), status(2, MUSIC)), flutter.events("DisplayStatus"))
        assertEquals(4, Tasks.rootTasks().single { it.taskId == task(MAPS).taskId }.resizeMode)
        assertTrue(vdViews.hasPackage(MAPS) && vdViews.hasPackage(MUSIC))
    }

    @Test
    fun virtualDisplayOffAndOnSwitchTheView() {
        create(1)
        flutter.call("virtualDisplayOff", mapOf("viewId" to 1))
        assertEquals(listOf(Display.STATE_OFF, View.GONE), listOf(display(1).state, (vdViews.views[1] as View).visibility))
        flutter.call("virtualDisplayOn", mapOf("viewId" to 1))
        assertEquals(listOf(Display.STATE_ON, View.VISIBLE), listOf(display(1).state, (vdViews.views[1] as View).visibility))
    }

    @Test
    fun setScalingFactorForcesTheDensityOfTheViewsDisplay() {
        create(1)
        assertEquals(Reply(null), flutter.call("setScalingFactor", mapOf("viewId" to 1, "scalingFactor" to 0.75)))
        assertEquals(120, android.util.DisplayMetrics().also { display(1).getMetrics(it) }.densityDpi)
    }

    @Test
    fun performBackPressSendsBackToTheViewsDisplay() {
        create(1)
        assertEquals(Reply(null), flutter.call("performBackPress", mapOf("viewId" to 1)))
        val keys = ShadowDeviceInputManager.injectedEvents(displayId(1)).map { it as KeyEvent }
        assertEquals(listOf(KeyEvent.ACTION_DOWN to KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_UP to KeyEvent.KEYCODE_BACK), keys.map { it.action to it.keyCode })
    }

    @Test
    fun aCrashOfTheAppInAViewIsReported() {
        create(1)
        launchInView(1, MAPS)
        ShadowDeviceActivityManager.appCrashed(MAPS, 42)
        idle()
        // After a crash, the view's status is sent again with appStarted false and crashed true.
        assertEquals(status(1, MAPS, started = false, crashed = true), flutter.events("DisplayStatus").last())
    }

    @Test
    fun stopAndStartHideAndShowTheViewsAndTheirTracking() {
        create(1)
        flutter.controller.pause().stop()
        // While stopped, a task reaching the view's display must not be reported, so the event
        // list stays empty.
        Tasks.launch(ComponentName(MAPS, "$MAPS.MainActivity"), displayId(1))
        idle()
        assertEquals(listOf(Display.STATE_OFF, View.GONE), listOf(display(1).state, (vdViews.views[1] as View).visibility))
        assertEquals(emptyList<Any>(), flutter.events("DisplayStatus"))

        flutter.controller.start().resume()
        // Only launches after the restart are reported: MUSIC appears, but the MAPS launch from
        // the stopped time does not.
        Tasks.launch(ComponentName(MUSIC, "$MUSIC.MainActivity"), displayId(1))
        idle()
        assertEquals(listOf(Display.STATE_ON, View.VISIBLE), listOf(display(1).state, (vdViews.views[1] as View).visibility))
        assertEquals(listOf(status(1, MUSIC)), flutter.events("DisplayStatus"))
    }

    // Rules and branches

    @Test
    fun blankNamesAndUnknownOrDuplicateViewsAreRejectedOrIgnored() {
        // Blank or whitespace package names get error code 2 even before view 1 exists.
        assertEquals("2", flutter.call("launchApp", mapOf("packageName" to "  ")).errorCode)
        assertEquals("2", launchInView(1, " ").errorCode)
        create(1)
        // A second create for the same id fails and keeps the first view.
        assertEquals("error", create(1).errorCode)
        assertEquals(1, vdViews.views.size)
        for (method in listOf("virtualDisplayOn", "virtualDisplayOff", "performBackPress")) {
            // Calls that name an unknown view answer with success and do nothing.
            assertEquals(Reply(null), flutter.call(method, mapOf("viewId" to 9)))
        }
        assertEquals(Reply(null), flutter.call("setScalingFactor", mapOf("viewId" to 9, "scalingFactor" to 2.5)))
        assertEquals(Reply(null), launchInView(9, MAPS))
        assertEquals(Reply(null), flutter.call("touch", touch(9, 0), VIEWS))
        assertEquals(Reply(null), flutter.call("dispose", 9, VIEWS))
        // No task was launched for view 9, and nothing sent to view 9 reached view 1's display.
        assertTrue(Tasks.rootTasks().isEmpty() && ShadowDeviceInputManager.injectedEvents(displayId(1)).isEmpty())
        // virtualDisplayOff for view 9 left view 1's display on.
        assertEquals(Display.STATE_ON, display(1).state)
    }

    @Test
    fun anAppAlreadyOnADisplayIsBroughtBackNotLaunchedAgain() {
        create(1)
        launchInView(1, MAPS)
        launchInView(1, MUSIC)
        assertFalse(vdViews.hasPackage(MAPS))
        launchInView(1, MAPS)
        // There are two root tasks, not three, because the second MAPS launch brings back its
        // earlier task.
        assertEquals(2, Tasks.rootTasks().size)
        assertTrue(vdViews.hasPackage(MAPS) && !vdViews.hasPackage(MUSIC))
        // Each switch is reported, including the return to MAPS.
        assertEquals(listOf(status(1, MAPS), status(1, MUSIC), status(1, MAPS)), flutter.events("DisplayStatus"))
    }

    @Test
    fun tasksLeavingADisplayHandItOnOrClearIt() {
        create(1)
        launchInView(1, MAPS)
        launchInView(1, MUSIC)
        // Moved to back: the display shows, and reports, the app behind it.
        Tasks.moveToBack(task(MUSIC).taskId)
        idle()
        assertEquals(status(1, MAPS), flutter.events("DisplayStatus").last())
        // The last task gone, the display is cleared: the same app launched again is reported again.
        Tasks.finish(task(MUSIC).taskId)
        Tasks.finish(task(MAPS).taskId)
        idle()
        launchInView(1, MAPS)
        // The last MAPS comes after the display was cleared, so it is reported even though MAPS
        // was also the status sent just before.
        assertEquals(listOf(status(1, MAPS), status(1, MUSIC), status(1, MAPS), status(1, MAPS)), flutter.events("DisplayStatus"))
    }

    @Test
    fun launchingOnTheDefaultDisplayTakesTheAppOutOfItsView() {
        create(1)
        launchInView(1, MAPS)
        flutter.call("launchApp", mapOf("packageName" to MAPS))
        assertEquals(Display.DEFAULT_DISPLAY, task(MAPS).displayId)
        // Leaving the view's display ends the view's hold on the package.
        assertFalse(vdViews.hasPackage(MAPS))
        // A crash on a display without a view is not reported.
        ShadowDeviceActivityManager.appCrashed(MAPS, 42)
        idle()
        launchInView(1, MAPS)
        // The relaunch into the view is reported again, and no crash status sits between the two
        // launches.
        assertEquals(listOf(status(1, MAPS), status(1, MAPS)), flutter.events("DisplayStatus"))
    }

    @Test
    fun aTouchTheFlutterViewTrackedIsInjectedWithItsOwnTimes() {
        create(1)
        val flutterView = (vdViews.views[1] as View).parent as FlutterView
        flutterView.onTouchEvent(MotionEvent.obtain(77L, 78L, MotionEvent.ACTION_DOWN, 1f, 2f, 0))
        // Passing the id the FlutterView recorded makes the injected event take that touch's times
        // (77 and 78). The position still comes from the Dart list, 10.5 rather than 1.
        flutter.call("touch", touch(1, flutterView.lastTouch.id), VIEWS)
        val event = ShadowDeviceInputManager.injectedEvents(displayId(1)).single() as MotionEvent
        assertEquals(listOf(77L, 78L, 10.5f), listOf(event.downTime, event.eventTime, event.x))
    }

    private companion object {
        const val VIEWS = "com.example.car_launcher/DisplayViews"
        const val MAPS = "com.example.maps"
        const val MUSIC = "com.example.music"
        const val NEWS = "com.example.news"

        /** A one-finger down at (10.5, 20.5) on the view, as the Dart side sends it. */
        fun touch(viewId: Int, trackedId: Long) = listOf(
            viewId, 5, 6, MotionEvent.ACTION_DOWN, 1, listOf(listOf(0, MotionEvent.TOOL_TYPE_FINGER)),
            listOf(listOf(0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 10.5, 20.5)), 0, 0, 1.0, 1.0, 3, 0, 4098, 0, trackedId,
        )
    }
}
