package com.example.car_launcher

import android.app.Activity
import android.app.ActivityManager
import android.app.UiModeManager
import android.app.role.RoleManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.os.UserManager
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import app.core.ActivityResultReceiver
import app.task.DelayedTask
import crash.CrashNotifier
import device.ShadowDeviceActivityManager as Device
import device.ShadowDeviceActivityTaskManager as Tasks
import io.flutter.plugin.common.JSONMethodCodec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SystemTest {
    /**
     * Lazy, so tests that set device state first, such as a locked user, start the activity only
     * on first use.
     */
    private val flutter by lazy { FlutterSide.start() }
    private val activity get() = flutter.activity

    /** Sends a call and keeps every reply it gets, now or later. */
    private fun replies(method: String, args: Any? = emptyMap<String, Any?>()): List<Any?> {
        val codec = JSONMethodCodec.INSTANCE
        val out = mutableListOf<Any?>()
        // Dispatches straight into the engine instead of using flutter.call, so a reply that comes
        // late or twice is recorded each time.
        activity.flutterEngine.dartExecutor.dispatch(FlutterSide.MAIN, codec.encodeMethodCall(method, args)) {
            out.add(codec.decodeMessage(it))
        }
        // Replies posted to the main thread land here, and later ones still land in out.
        idle()
        return out
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The main thread's pending tasks of type T, each with its delay. */
    private inline fun <reified T> posted(): List<Pair<T, Long>> {
        val out = mutableListOf<Pair<T, Long>>()
        // Walks the main looper's queue through the private mMessages and next fields of
        // MessageQueue and Message.
        var message = ReflectionHelpers.getField<Message?>(Looper.getMainLooper().queue, "mMessages")
        while (message != null) {
            (message.callback as? T)?.let { out.add(it to message!!.`when` - SystemClock.uptimeMillis()) }
            message = ReflectionHelpers.getField(message, "next")
        }
        return out
    }

    private fun process(pid: Int) = ActivityManager.RunningAppProcessInfo().apply { this.pid = pid }

    // Jobs, one test each

    @Test
    fun homeRole() {
        // With no home role available the app counts as default; once the role exists and the app
        // does not hold it, it does not.
        assertEquals(Reply(true), flutter.call("getIsDefault"))
        shadowOf(activity.getSystemService(RoleManager::class.java)).addAvailableRole(RoleManager.ROLE_HOME)
        assertEquals(Reply(false), flutter.call("getIsDefault"))
        assertEquals(Reply(null), flutter.call("setIsDefault"))
        assertEquals(Reply(true), flutter.call("getIsDefault"))
    }

    @Test
    fun time24() {
        assertEquals(Reply(false), flutter.call("getTime24"))
        assertEquals(Reply(null), flutter.call("setTime24", mapOf("is24" to true)))
        assertEquals(Reply(true), flutter.call("getTime24"))
        // The broadcast sends the current setting on Time24.
        activity.sendBroadcast(Intent(Intent.ACTION_TIME_CHANGED))
        idle()
        assertEquals(listOf(true), flutter.events("Time24"))
    }

    @Test
    fun darkMode() {
        assertEquals(Reply(null), flutter.call("toggleDarkMode", mapOf("isOn" to true)))
        assertEquals(UiModeManager.MODE_NIGHT_YES, activity.getSystemService(UiModeManager::class.java)!!.nightMode)
    }

    @Test
    fun impellerFlag() {
        assertEquals(Reply(false), flutter.call("isImpellerEnabled"))
        assertEquals(Reply(null), flutter.call("setImpellerEnabled", mapOf("enabled" to true)))
        assertEquals(Reply(true), flutter.call("isImpellerEnabled"))
    }

    @Test
    fun toggleSim() = assertEquals(Reply(true), flutter.call("toggleSim"))

    @Test
    fun touchCalibration() {
        assertEquals(Reply(null), flutter.call("setTouchCalibration", mapOf("x" to 3, "y" to 4)))
        // A call missing y fails with code 1, and the getter still answers 0, 0 after the
        // successful set.
        assertEquals("1", flutter.call("setTouchCalibration", mapOf("x" to 3)).errorCode)
        assertEquals(Reply(mapOf("x" to 0, "y" to 0)), flutter.call("getTouchCalibration"))
    }

    @Test
    fun restart() {
        // restart answers at once and posts its work with a one-second delay.
        assertEquals(Reply(0), flutter.call("restart"))
        val (task, delay) = posted<DelayedTask>().single()
        assertEquals(10, task.kind)
        assertTrue(task.payload === activity)
        assertEquals(1000L, delay)
    }

    @Test
    fun shareLogs() {
        val replies = replies("shareLogs", mapOf("logsPath" to "/tmp/logs.zip"))
        // There is no reply until the share chooser's result arrives.
        assertEquals(listOf<Any?>(), replies)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(17062003, started.requestCode)
        val share = started.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/zip", share.type)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        idle()
        // One null reply, sent once the result comes back.
        assertEquals(listOf<Any?>(listOf(null)), replies)
    }

    @Test
    fun lifecycleEvents() {
        flutter.controller.pause().stop().destroy()
        // Pause, stop and destroy add 3 and 1 after the 0 and 2 sent at start.
        assertEquals(listOf(0, 2, 3, 1), flutter.events("ActivityObserver"))
    }

    @Test
    fun homeButton() {
        flutter.controller.newIntent(Intent(Intent.ACTION_VIEW))
        flutter.controller.newIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME))
        // Only the intent with the home category sends a HomeButton event; the plain view intent
        // does not.
        assertEquals(listOf(null), flutter.events("HomeButton"))
    }

    @Test
    fun bootEvents() {
        assertEquals(listOf(true), flutter.events("Boot"))
        assertEquals(listOf(null), flutter.events("EarlyBoot"))
    }

    @Test
    fun windowOnCreate() {
        val attrs = activity.window.attributes
        val flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED or WindowManager.LayoutParams.FLAG_SPLIT_TOUCH
        assertEquals(flags, attrs.flags and flags)
        assertEquals(1 shl 29, attrs.privateFlags and (1 shl 29))
        assertFalse(activity.window.decorView.rootWindowInsets.isVisible(WindowInsets.Type.systemBars()))
        val insets = activity.window.insetsController!!
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, insets.systemBarsBehavior)
        val size = android.graphics.Point()
        activity.getSystemService(WindowManager::class.java)!!.defaultDisplay.getRealSize(size)
        // Gesture exclusion covers the whole real display size.
        assertEquals(listOf(Rect(0, 0, size.x, size.y)), activity.window.decorView.systemGestureExclusionRects)
    }

    @Test
    fun watcherRegisteredWhileResumed() {
        flutter.controller
        // Touching the controller starts the activity; the observers are registered while it is
        // resumed and removed on pause.
        assertEquals(1, Device.processObservers.size)
        assertNotNull(Device.activityController)
        flutter.controller.pause()
        assertEquals(0, Device.processObservers.size)
        assertNull(Device.activityController)
        flutter.controller.resume()
        assertEquals(1, Device.processObservers.size)
    }

    @Test
    fun crashOfAVisibleAppIsReportedWithItsDisplay() {
        flutter.controller
        Tasks.launch(ComponentName("com.example.other", "com.example.other.Main"), 7)
        // A notifier is posted only for a package with a visible task, and it carries that task's
        // display, 7.
        assertEquals(true, Device.appCrashed("com.example.other", 1234))
        val (notifier, _) = posted<CrashNotifier>().single()
        assertEquals("com.example.other", ReflectionHelpers.getField(notifier, "processName"))
        assertEquals(7, ReflectionHelpers.getField<Int>(notifier, "displayId"))
    }

    @Test
    fun anrWaitsThenShowsTheDialog() {
        flutter.controller
        // Repeated reports for the same process and pid return 1, then 0, then 1.
        assertEquals(1, Device.appNotResponding("p", 42))
        assertEquals(0, Device.appNotResponding("p", 42))
        assertEquals(1, Device.appNotResponding("p", 42))
    }

    // Rules

    @Test
    fun anrRecordsArePrunedByAgeAndPid() {
        // Only pids 42 and 43 are running, and 44 is not listed.
        shadowOf(activity.getSystemService(ActivityManager::class.java)).setProcesses(listOf(process(42), process(43)))
        assertEquals(1, Device.appNotResponding("p", 42))
        // Pid 44 is not running, so its record does not last and each report for it returns 1.
        assertEquals(1, Device.appNotResponding("r", 44))
        Device.foregroundActivitiesChanged(42, 0, true)
        assertEquals(0, Device.appNotResponding("p", 42))
        assertEquals(1, Device.appNotResponding("r", 44))
        assertEquals(1, Device.appNotResponding("q", 43))
        // A pid that died loses its record, so the next report for 43 starts over at 1.
        Device.processDied(43, 0)
        assertEquals(1, Device.appNotResponding("q", 43))
        assertEquals(1, Device.appNotResponding("p", 42))
        // After ten minutes the records count as old, so the fourth report for 42 gives 1 where
        // the 1, 0, 1 pattern would give 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10))
        Device.foregroundActivitiesChanged(42, 0, false)
        assertEquals(1, Device.appNotResponding("p", 42))
    }

    @Test
    fun crashOfAHiddenOrUnknownAppIsNotReported() {
        flutter.controller
        Tasks.launch(ComponentName("com.example.other", "com.example.other.Main"), 7)
        Tasks.launch(ComponentName("com.example.third", "com.example.third.Main"), 7)
        assertEquals(true, Device.appCrashed("com.example.other", 1234))
        assertEquals(true, Device.appCrashed("com.example.unknown", 1235))
        // Other's task is covered by third's on the same display, and unknown has no task, so
        // nothing is posted.
        assertEquals(listOf<Any>(), posted<CrashNotifier>())
    }

    @Test
    fun setTime24RepliesOnce() {
        assertEquals(listOf<Any?>(listOf(null)), replies("setTime24", mapOf("is24" to false)))
        // A second call, without is24, still gets exactly one reply.
        assertEquals(1, replies("setTime24").size)
    }

    @Test
    fun shareLogsRepliesOnce() {
        val replies = replies("shareLogs", mapOf("logsPath" to "/tmp/logs.zip"))
        val started = shadowOf(activity).nextStartedActivityForResult
        // The share-picked broadcast answers the call, and the activity result that arrives after
        // it adds no second reply.
        activity.sendBroadcast(Intent(ActivityResultReceiver.ACTION_SHARE_PICKED).setPackage(activity.packageName))
        idle()
        assertEquals(listOf<Any?>(listOf(null)), replies)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        idle()
        assertEquals(1, replies.size)
    }

    @Test
    fun bootWaitsForTheUserUnlock() {
        val users = shadowOf(RuntimeEnvironment.getApplication().getSystemService(UserManager::class.java))
        // Set before the lazy start, so the activity starts on a locked user and holds back the
        // Boot event.
        users.setUserUnlocked(false)
        assertEquals(listOf<Any?>(), flutter.events("Boot"))
        users.setUserUnlocked(true)
        activity.sendBroadcast(Intent(Intent.ACTION_USER_UNLOCKED))
        idle()
        assertEquals(listOf(true), flutter.events("Boot"))
    }

    @Test
    fun earlyBootIsKeptUntilAListenerComes() {
        // Cleared so that no listener is attached when the early-boot event comes.
        BootManager.secondaryEventSink = null
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 33)
        val side = FlutterSide(Robolectric.buildActivity(MainActivity::class.java).create().start())
        val prefs = side.activity.createDeviceProtectedStorageContext()
            .getSharedPreferences("mainActivity", Context.MODE_PRIVATE)
        // With no listener, the event is kept as a flag in device-protected storage.
        assertTrue(prefs.getBoolean("earlyBootCompleted", false))
        side.listen("EarlyBoot")
        assertEquals(listOf(null), side.events("EarlyBoot"))
        // The event is delivered on listen and the flag is then removed, so it is sent only once.
        assertFalse(prefs.contains("earlyBootCompleted"))
    }
}
