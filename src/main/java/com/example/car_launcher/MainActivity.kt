/*
 * Runs the launcher's Flutter screen and serves the platform calls Dart sends on the
 * com.example.car_launcher/Main channel. Each call is routed by name to a manager for mirrored
 * display views, installed apps, time format, hotspot, media sessions, or the window and home-role
 * helpers. configureFlutterEngine creates those managers and the event channels that carry events
 * back to Dart. The lateinit fields it sets are read by the lifecycle methods and onNewIntent, so
 * it has to run first. onStart and onStop register and remove the app, display, connection and
 * hotspot listeners as a pair, and they, onResume and onPause each forward to the window helper
 * and post a numeric code on the ActivityObserver stream.
 */
package com.example.car_launcher

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.PendingIntent
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.media.AudioManager
import android.media.session.MediaSessionManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.os.SystemClock
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.WindowManager
import app.launcher.LauncherState as Api29CrashMonitor
import app.launcher.HomeRoleChecker as Api29HomeRoleProvider
import app.launcher.BinaryMessenger as Api29WindowHook
import app.device.HomeRoleManager as Api30HomeRoleProvider
import app.device.FullscreenWindowHandler as Api30WindowHook
import app.garvemex.HomeRoleChecker as Api31HomeRoleProvider
import app.garvemex.CarWindowHandler as Api31WindowHook
import app.garvemex.control.HomeRoleHolder as Api33HomeRoleProvider
import app.garvemex.control.WindowHook as Api33WindowHook
import args.requireArgument
import base.MainActivityBase
import app.core.ChannelBinder
import callback.ConnectionCallback
import compat.ConnectivityMonitor
import app.view.HomeRoleProvider
import app.platform.TetheringControl as HotspotControl
import app.core.MainActivityLogCallback
import lifecycle.WindowCallback as WindowHook
import connection.ConnectionManager
import app.bridge.StateBridge
import app.core.ActivityResultReceiver
import app.core.AppManager
import app.core.BootStateListener
import app.core.ErrorCode
import app.core.HotspotCallback
import core.LauncherState
import app.core.Messenger
import app.core.NetworkStateMonitor
import app.core.SessionController
import app.core.Time24Receiver as TimeManager
import crash.CrashNotifier
import app.display.DisplayMethodChannel
import app.display.MirrorDisplayManager
import app.garvemex.SurfaceOverlayCallback
import app.input.OverlaySurfaceView
import app.launcher.BinaryMessenger
import app.launcher.SurfaceHolderAdapter
import helper.ConfigUpdateTask
import helper.StartupTask
import invocation.PlatformCall
import plugin.CallHandler
import response.CallResult
import app.task.DelayedTask
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import java.io.File

/**
 * Lint's MissingPermission check is silenced for the whole class, so calls here that need runtime
 * or system permissions are not flagged at build time.
 */
@SuppressLint("MissingPermission")
class MainActivity : MainActivityBase(), CallHandler {
    /**
     * Built while the activity object is constructed, before onCreate. SDK 29 gets a hook whose
     * target reports crashes through onCrash. SDKs 30 to 33 get a hook with a log callback, and 32
     * reuses the 31 class. Any other SDK throws here, so the activity cannot be instantiated
     * outside 29 to 33.
     */
    val windowHelper: WindowHook = when (val sdk = Build.VERSION.SDK_INT) {
        29 -> Api29WindowHook().apply {
            target = Api29CrashMonitor(this@MainActivity, this@MainActivity::onCrash)
        }

        30 -> Api30WindowHook(this, MainActivityLogCallback(this))
        31 -> Api31WindowHook(this, MainActivityLogCallback(this))
        32 -> Api31WindowHook(this, MainActivityLogCallback(this))
        33 -> Api33WindowHook(this, MainActivityLogCallback(this))
        else -> throw RuntimeException("Unsupported Android version: $sdk")
    }
    /**
     * Picked by the same SDK table as windowHelper: 32 reuses the 31 provider and other levels
     * throw. getIsDefault and setIsDefault are its only users here.
     */
    val defaultAppHandler: HomeRoleProvider = when (val sdk = Build.VERSION.SDK_INT) {
        29 -> Api29HomeRoleProvider(this)
        30 -> Api30HomeRoleProvider(this)
        31 -> Api31HomeRoleProvider(this)
        32 -> Api31HomeRoleProvider(this)
        33 -> Api33HomeRoleProvider(this)
        else -> throw RuntimeException("Unsupported Android version: $sdk")
    }
    /**
     * Shared by the hotspot branches of onMethodCall and attached to the messenger in
     * configureFlutterEngine. Its control is started in onStart and stopped in onStop.
     */
    val hotspotManager = ChannelBinder(14)
    /**
     * Created with the activity. configureFlutterEngine hands it to the Boot and EarlyBoot stream
     * handlers, and onStart calls prepare then launch on it every time the activity starts.
     */
    val bootManager = BootManager()
    /**
     * Media session controllers keyed by the sessionId Dart sends. mediaStart adds or reuses an
     * entry and mediaStop removes it. The command and custom-action branches do nothing to a
     * session when the id has no entry.
     */
    val mediaSessions = HashMap<Int, SessionController>()
    val state = LauncherState()

    companion object {
        // Used as the request code of the share-picked PendingIntent. Together with
        // FLAG_UPDATE_CURRENT, each shareLogs call updates the same pending intent rather than
        // adding another.
        const val initialValue = 0

        // JvmStatic lets Java code call this as a static method on MainActivity. Being inside the
        // class, the companion can reach the private onCrash.
        @JvmStatic
        fun postCrashToMainThread(activity: MainActivity, message: String, code: Int) =
            activity.onCrash(message, code)
    }

    /**
     * All nine lateinit fields here are assigned only in configureFlutterEngine, and reading one
     * before that throws UninitializedPropertyAccessException.
     */
    lateinit var vdViews: MirrorDisplayManager
    lateinit var appManager: AppManager
    lateinit var timeManager: TimeManager
    lateinit var connManager: ConnectionManager
    /**
     * Passed to every SessionController that mediaStart creates, so all sessions share one event
     * path to Dart.
     */
    lateinit var mediaSessionEvents: app.signal.ChannelBinder
    lateinit var homeButton: Messenger
    lateinit var activityObserver: Messenger
    lateinit var uiModeManager: UiModeManager
    /**
     * Receives the pending shareLogs result, the ACTION_SHARE_PICKED broadcast and every
     * onActivityResult call, so any later reply to a shareLogs call comes from here.
     */
    lateinit var shareLogs: ActivityResultReceiver

    /**
     * Posting instead of running the notifier directly means callers on any thread only queue the
     * work, and CrashNotifier runs later on mainThreadHandler.
     */
    private fun onCrash(message: String, code: Int) {
        mainThreadHandler.post(CrashNotifier(this, message, code))
    }

    /**
     * Most branches read arguments with requireArgument and return on null without replying here.
     * requireArgument is handed the result, so any reply for a missing argument is left to it.
     * deleteApp and shareLogs also pass the result on instead of answering themselves.
     */
    override fun onMethodCall(
        call: PlatformCall,
        result: CallResult
    ) {
        // Unknown method names fall to notImplemented, so Dart gets a missing-implementation
        // answer rather than no answer.
        when (call.method) {
            "launchApp" -> {
                // Parse package name
                val packageName = requireArgument<String>(call, result, "packageName")
                    ?: return

                // trim makes whitespace-only names such as "  " fail with PackageNameEmpty before
                // any launch is tried.
                if (packageName.trim().isEmpty()) {
                    result.error(ErrorCode.PackageNameEmpty.code, "packageName is empty", null)
                    return
                }

                // Launch app
                vdViews.launchApp(packageName)
                result.success(null)
            }

            "launchAppInView" -> {
                // Parse params
                val viewId = requireArgument<Int>(call, result, "viewId") ?: return
                val packageName = requireArgument<String>(call, result, "packageName") ?: return
                val scalingFactor = requireArgument<Double>(call, result, "scalingFactor") ?: return

                if (packageName.trim().isEmpty()) {
                    result.error(ErrorCode.PackageNameEmpty.code, "packageName is empty", null)
                    return
                }

                // Launch app in view
                vdViews.launchAppInView(viewId, packageName, scalingFactor)

                result.success(null)
            }

            "launchUrl" -> {
                // Parse params
                val url = requireArgument<String>(call, result, "url") ?: return

                // Send launch intent
                val intent = Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse(url))
                // If no activity handles the URL, startActivity throws and this branch sends no
                // reply.
                startActivity(intent)
                result.success(null)
            }

            "killApp" -> {
                // Parse package name
                val packageName = requireArgument<String>(call, result, "packageName")
                    ?: return

                if (packageName.trim().isEmpty()) {
                    result.error(ErrorCode.PackageNameEmpty.code, "packageName is empty", null)
                    return
                }

                // Force stop the app
                val activityManager =
                    getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                // The blank-name check above keeps an empty or whitespace name from reaching
                // forceStopPackage.
                activityManager.forceStopPackage(packageName)

                result.success(null)
            }

            "getInstalledApps" -> {
                // The list built by appManager is sent back to Dart as returned.
                result.success(appManager.getInstalledApps())
            }

            "deleteApp" -> {
                // Parse package name
                val packageName = requireArgument<String>(call, result, "packageName")
                    ?: return

                // Start uninstall
                AppManager.deleteApp(packageName, result)
            }

            "installApp" -> {
                // Parse path
                val path = requireArgument<String>(call, result, "filepath") ?: return

                // Install app
                val out = appManager.installApp(path)
                result.success(out)
            }

            "validateApps" -> {
                // Parse last update times
                val lastUpdateTimes =
                    requireArgument<Map<String, Any?>>(call, result, "lastUpdateTimes") ?: return

                // Check
                val out = appManager.validateApps(lastUpdateTimes)
                // The String-keyed map is passed whole to appManager, and its answer goes back as
                // the result.
                result.success(out)
            }

            "checkInstallerSessions" -> {
                // Parse sessions
                val sessions = requireArgument<Map<String, Any?>>(call, result, "sessions") ?: return
                // The reply is null whatever checkInstallerSessions finds; its findings are not
                // returned through this call.
                appManager.checkInstallerSessions(sessions)
                result.success(null)
            }

            "getAppInfo" -> {
                // Parse package name
                val packageName = requireArgument<String>(call, result, "packageName")
                    ?: return

                // Get application info
                val appInfo = appManager.getAppInfo(packageName)
                // A null from getAppInfo becomes an UnexpectedNull error, so a success here always
                // carries an info object.
                if (appInfo == null) {
                    result.error(ErrorCode.UnexpectedNull.code, "got null application info", null)
                    return
                }
                result.success(appInfo)
            }

            "restart" -> {
                // Schedule restart
                mainThreadHandler.postDelayed(DelayedTask(10, this), 1000L)
                // The task is posted with a 1000 ms delay, so Dart receives 0 before it executes.
                result.success(0)
            }

            "virtualDisplayOn" -> {
                val viewId = requireArgument<Int>(call, result, "viewId") ?: return
                vdViews.turnOn(viewId)
                result.success(null)
            }

            "setScalingFactor" -> {
                val viewId = requireArgument<Int>(call, result, "viewId") ?: return
                val scalingFactor =
                    requireArgument<Double>(call, result, "scalingFactor") ?: return
                vdViews.setScalingFactor(viewId, scalingFactor)
                result.success(null)
            }

            "virtualDisplayOff" -> {
                val viewId = requireArgument<Int>(call, result, "viewId") ?: return
                vdViews.turnOff(viewId)
                result.success(null)
            }

            "playButton" -> {
                // Send play event if the view manager knows the package
                val packageName = requireArgument<String>(call, result, "packageName")
                    ?: return
                // Both play branches act only for packages vdViews reports and reply null either
                // way, so the reply does not tell Dart whether anything was played.
                if (vdViews.hasPackage(packageName)) {
                    val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    val sessions =
                        getSystemService(MediaSessionManager::class.java)!!.getActiveSessions(null)!!
                    // Only the first active session whose packageName matches gets play(). With
                    // none, the ?. chain skips it and the key events below are still sent.
                    val controller = sessions.filter { it.packageName == packageName }.firstOrNull()
                    controller?.transportControls?.play()

                    // Broadcast a play key press to the package
                    val now = SystemClock.uptimeMillis()
                    // Down and up use the same uptime as both down time and event time, forming
                    // one key press. setPackage limits each ordered broadcast to that package's
                    // receivers.
                    val downIntent = Intent(Intent.ACTION_MEDIA_BUTTON, null)
                    downIntent.setPackage(packageName)
                    downIntent.putExtra(
                        Intent.EXTRA_KEY_EVENT,
                        KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY, 0)
                    )
                    sendOrderedBroadcast(downIntent, null)
                    val upIntent = Intent(Intent.ACTION_MEDIA_BUTTON, null)
                    upIntent.setPackage(packageName)
                    upIntent.putExtra(
                        Intent.EXTRA_KEY_EVENT,
                        KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY, 0)
                    )
                    sendOrderedBroadcast(upIntent, null)
                }
                result.success(null)
            }

            "playButtonAlt" -> {
                // Send play event if the view manager knows the package
                val packageName = requireArgument<String>(call, result, "packageName")
                    ?: return
                // Same checks as playButton, but the key press goes through
                // AudioManager.dispatchMediaKeyEvent instead of broadcasts aimed at the package.
                if (vdViews.hasPackage(packageName)) {
                    val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    val sessions =
                        getSystemService(MediaSessionManager::class.java)!!.getActiveSessions(null)!!
                    val controller = sessions.filter { it.packageName == packageName }.firstOrNull()
                    controller?.transportControls?.play()

                    // Dispatch a play key press through the audio manager
                    val now = SystemClock.uptimeMillis()
                    audioManager.dispatchMediaKeyEvent(
                        KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY, 0)
                    )
                    audioManager.dispatchMediaKeyEvent(
                        KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY, 0)
                    )
                }
                result.success(null)
            }

            "startService" -> {
                // Parse params
                val action = requireArgument<String>(call, result, "action") ?: return
                val packageName = requireArgument<String>(call, result, "packageName")
                    ?: return
                val className = requireArgument<String>(call, result, "className") ?: return

                // Check if package matches view
                if (vdViews.hasPackage(packageName)) {
                    // Start service
                    val intent = Intent(action)
                    // If setClassName or startService throws, the branch answers with whether a
                    // running service with that className is listed. Otherwise it answers true.
                    try {
                        intent.setClassName(packageName, className)
                        startService(intent)
                    } catch (e: Exception) {
                        val activityManager =
                            getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                        @Suppress("DEPRECATION")
                        val services = activityManager.getRunningServices(Int.MAX_VALUE)
                        // Only className is compared, so a listed service with the same class name
                        // from another package also yields true.
                        result.success(services.any { it.service.className == className })
                        return
                    }
                    result.success(true)
                } else {
                    // false means vdViews does not report the package, so no start was attempted.
                    result.success(false)
                }
            }

            "getIsDefault" -> {
                // Get default app
                val out = defaultAppHandler.isHomeRoleHeld()
                result.success(out)
            }

            "setIsDefault" -> {
                // Set default app
                defaultAppHandler.requestHomeRole()
                // The reply does not say whether the role ended up held; getIsDefault reads that.
                result.success(null)
            }

            "performBackPress" -> {
                val viewId = requireArgument<Int>(call, result, "viewId") ?: return
                vdViews.performBackPress(viewId)
                result.success(null)
            }

            "setTouchCalibration" -> {
                // Parse params
                requireArgument<Int>(call, result, "x") ?: return
                requireArgument<Int>(call, result, "y") ?: return
                result.success(null)
            }

            "getTouchCalibration" -> {
                val x = 0
                val y = 0
                result.success(mapOf("x" to x, "y" to y))
            }

            "getTime24" -> {
                // timeManager is also registered for ACTION_TIME_CHANGED broadcasts in
                // configureFlutterEngine.
                result.success(timeManager.is24Hour())
            }

            "setTime24" -> {
                val is24 = requireArgument<Boolean>(call, result, "is24") ?: return
                timeManager.set24Hour(is24)
                result.success(null)
            }

            "setImpellerEnabled" -> {
                val enabled = requireArgument<Boolean>(call, result, "enabled") ?: return
                // Stored in device-protected storage, which stays readable before the user first
                // unlocks the device. isImpellerEnabled reads the same file and key.
                createDeviceProtectedStorageContext()
                    .getSharedPreferences("mainActivity", Context.MODE_PRIVATE)
                    ?.edit()
                    ?.putBoolean("impellerEnabled", enabled)
                    ?.apply()
                result.success(null)
            }

            "isImpellerEnabled" -> {
                val sharedPreferences = createDeviceProtectedStorageContext()
                    .getSharedPreferences("mainActivity", Context.MODE_PRIVATE)
                // A missing key and null preferences both yield false.
                result.success(sharedPreferences?.getBoolean("impellerEnabled", false) ?: false)
            }

            "toggleSim" -> {
                result.success(true)
            }

            "toggleWifi" -> {
                val manager = ConfigUpdateTask(this, 1)
                // The support check runs before any toggle, and unsupported devices get null.
                if (ConfigUpdateTask.isSupported(this)) {
                    // For example, if isEnabled returns true, next is false and Dart receives
                    // false when setEnabled succeeds, or null when it fails. So null means no
                    // change was confirmed.
                    val next = !manager.isEnabled()
                    if (manager.setEnabled(next)) {
                        result.success(next)
                    } else {
                        result.success(null)
                    }
                } else {
                    result.success(null)
                }
            }

            "toggleDarkMode" -> {
                val isOn = requireArgument<Boolean>(call, result, "isOn") ?: return
                // isOn true maps to MODE_NIGHT_YES and false to MODE_NIGHT_NO; no automatic mode
                // is set from here.
                val nightMode = if (isOn)
                    UiModeManager.MODE_NIGHT_YES
                else UiModeManager.MODE_NIGHT_NO
                uiModeManager.nightMode = nightMode
                result.success(null)
            }

            "getHotspotCredentials" -> {
                // Both values are read from hotspotManager at call time and returned as a map with
                // keys ssid and password.
                result.success(
                    mapOf(
                        "ssid" to hotspotManager.getSsid(),
                        "password" to hotspotManager.getPassword()
                    )
                )
            }

            "setHotspotEnabled" -> {
                // Get enabled param
                val enabled = requireArgument<Boolean>(call, result, "enabled") ?: return

                // Update hotspot
                val maxCompatibility = call.argument<Boolean>("maxCompatibility")
                // maxCompatibility is optional and applied only when enabling. For example,
                // enabled true with maxCompatibility false sets it before turning on, while
                // enabled false ignores it.
                if (maxCompatibility != null && enabled)
                    hotspotManager.setMaxCompatibility(maxCompatibility)
                hotspotManager.setHotspotEnabled(enabled)

                result.success(null)
            }

            "getHotspotEnabled" -> result.success(hotspotManager.isHotspotEnabled())

            "hotspotAvailable" -> result.success(hotspotManager.isHotspotAvailable())

            "updateHotspotCredentials" -> {
                // Get ssid and password
                val credentials =
                    requireArgument<Map<String, Any?>>(call, result, "credentials") ?: return

                // Update hotspot
                hotspotManager.setSsid(credentials["ssid"] as String)
                // Both entries are cast to String, so a null or non-string value throws at its
                // cast.
                hotspotManager.setPassword(credentials["password"] as String)
                result.success(null)
            }

            "setHotspotMaxCompatibility" -> {
                // Get max compatibility param
                val maxCompatibility =
                    requireArgument<Boolean>(call, result, "maxCompatibility") ?: return

                // Update hotspot
                hotspotManager.setMaxCompatibility(maxCompatibility)
                result.success(null)
            }

            "mediaStart" -> {
                // Parse session ID
                val id = requireArgument<Int>(call, result, "sessionId") ?: return
                // packageName is optional and passed to start as is, possibly null.
                val packageName = call.argument<String>("packageName")

                // Default session control if it doesn't exist
                val controller = mediaSessions[id]
                    ?: SessionController(this, id, mediaSessionEvents)

                // Start session
                controller.start(packageName)
                // Reusing an existing controller and writing it back means repeated mediaStart
                // calls for one id keep a single controller, started again with the new
                // packageName.
                mediaSessions[id] = controller

                result.success(null)
            }

            "mediaStop" -> {
                // Parse session ID
                val id = requireArgument<Int>(call, result, "sessionId") ?: return

                // Stop session
                val controller = mediaSessions[id]
                controller?.stop()
                // remove runs even when no controller was stored, so stopping an unknown id still
                // succeeds.
                mediaSessions.remove(id)
                result.success(null)
            }

            "mediaSendCommand" -> {
                // Parse session ID and command
                val id = requireArgument<Int>(call, result, "sessionId") ?: return
                val method = requireArgument<Int>(call, result, "command") ?: return

                // Send command
                val controller = mediaSessions[id]
                if (controller != null) {
                    // Command codes are 0 play, 1 pause, 2 next, 3 previous and 4 seek. For
                    // example, command 4 with pos 1500 calls seekTo(1500L).
                    when (method) {
                        0 -> controller.play()
                        1 -> controller.pause()
                        2 -> controller.skipNext()
                        3 -> controller.skipPrevious()
                        4 -> {
                            val offset = requireArgument<Int>(call, result, "pos") ?: return
                            controller.seekTo(offset.toLong())
                        }

                        else -> {
                            // Only a known session with an unknown code gets this error. With no
                            // session for the id, any code gets a null success.
                            result.error(ErrorCode.BadParam.code, "bad param \"command\"", null)
                            return
                        }
                    }
                }
                result.success(null)
            }

            "mediaSendCustomAction" -> {
                // Parse params
                val id = requireArgument<Int>(call, result, "sessionId") ?: return
                val action =
                    requireArgument<String>(call, result, "customAction") ?: return

                // Send action
                val controller = mediaSessions[id]
                // An unknown sessionId skips the action and still gets a null success.
                controller?.sendCustomAction(action)
                result.success(null)
            }

            "shareLogs" -> {
                // Parse name
                val name = requireArgument<String>(call, result, "logsPath") ?: return
                // The result is handed to shareLogs before the chooser opens and this branch never
                // replies itself, so the answer is left to shareLogs.
                shareLogs.attach(result)

                StrictMode.disableDeathOnFileUriExposure()
                val logsUri = Uri.fromFile(File(name))

                // Prompt to share log file
                val shareIntent = Intent()
                    .setAction(Intent.ACTION_SEND)
                    .setType("application/zip")
                    .putExtra(Intent.EXTRA_STREAM, logsUri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                // packageName here is the activity's own package, so the broadcast reaches only
                // this app's receiver registered in configureFlutterEngine. FLAG_IMMUTABLE keeps
                // the chooser from altering that intent.
                val broadcast = PendingIntent.getBroadcast(
                    this,
                    initialValue,
                    Intent(ActivityResultReceiver.ACTION_SHARE_PICKED).setPackage(packageName),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )

                // Passing the IntentSender makes the chooser send that broadcast when the user
                // picks a target.
                val chooser = Intent.createChooser(shareIntent, null, broadcast.intentSender)
                // The request code must match what shareLogs expects in onActivityResult.
                startActivityForResult(chooser, 17062003)
            }

            else -> result.notImplemented()
        }
    }

    /**
     * The engine hands over its messenger here, before the activity starts: each manager is created
     * and bound to its channels, and the receivers that onDestroy unregisters are registered.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // Wraps the engine's dartExecutor; this one messenger backs every channel created below.
        val messenger = BinaryMessenger(flutterEngine.dartExecutor)
        MethodChannel(messenger, "com.example.car_launcher/Main").setMethodCallHandler(this)
        uiModeManager = getSystemService(UiModeManager::class.java)!!
        // vdViews gets the DisplayStatus stream and the engine renderer at creation, and
        // DisplayMethodChannel below exposes it on its own channel.
        vdViews = MirrorDisplayManager(this, eventStream(messenger, "DisplayStatus"), flutterEngine.renderer)
        DisplayMethodChannel(messenger, vdViews)
        appManager = AppManager(this, messenger)
        timeManager = TimeManager(this, messenger)
        // This receiver and shareLogs are registered on this activity here, and onDestroy
        // unregisters them through each receiver's activity reference.
        registerReceiver(timeManager, IntentFilter(Intent.ACTION_TIME_CHANGED))
        shareLogs = ActivityResultReceiver(this)
        registerReceiver(shareLogs, IntentFilter(ActivityResultReceiver.ACTION_SHARE_PICKED))
        hotspotManager.attach(this, messenger)
        mediaSessionEvents = app.signal.ChannelBinder(messenger)
        homeButton = eventStream(messenger, "HomeButton")
        activityObserver = eventStream(messenger, "ActivityObserver")
        // Both boot streams share bootManager and differ only by the second argument: 0 for Boot
        // and 1 for EarlyBoot.
        EventChannel(messenger, "com.example.car_launcher/Boot")
            .setStreamHandler(BootStateListener(bootManager, 0))
        EventChannel(messenger, "com.example.car_launcher/EarlyBoot")
            .setStreamHandler(BootStateListener(bootManager, 1))
        connManager = ConnectionManager(this, messenger)
        // One NetworkStateMonitor serves the Logcat method channel and both Logcat event streams.
        // Its two members are cast to StateBridge, so a member of another type throws here during
        // engine setup.
        val logcat = NetworkStateMonitor()
        MethodChannel(messenger, "com.example.car_launcher/Logcat").setMethodCallHandler(logcat)
        EventChannel(messenger, "com.example.car_launcher/LogcatMonitor")
            .setStreamHandler(logcat.wifiStateReceiver as StateBridge)
        EventChannel(messenger, "com.example.car_launcher/LogcatDump")
            .setStreamHandler(logcat.networkCallback as StateBridge)
    }

    /**
     * Creates a Messenger, registers it as stream handler on com.example.car_launcher/<name> and
     * returns it. For example, "HomeButton" becomes com.example.car_launcher/HomeButton.
     */
    private fun eventStream(messenger: BinaryMessenger, name: String) =
        Messenger().also { EventChannel(messenger, "com.example.car_launcher/$name").setStreamHandler(it) }

    /**
     * The display views are drawn beside the engine's surface, which needs its own callbacks.
     */
    override fun onFlutterSurfaceViewCreated(surfaceView: OverlaySurfaceView) {
        // SDK 31 and above use SurfaceOverlayCallback and older levels use SurfaceHolderAdapter.
        // Either way, this replaces any holder vdViews had before.
        vdViews.mSurfaceViewHolder = if (Build.VERSION.SDK_INT >= 31) {
            SurfaceOverlayCallback(surfaceView)
        } else {
            SurfaceHolderAdapter(surfaceView, 0)
        }
    }

    /**
     * Every result, not only share requests, goes to shareLogs after the base class handles it. So
     * shareLogs sees all request codes and is left to pick out 17062003.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        shareLogs.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * StartupTask is used from SDK 31, otherwise ConfigUpdateTask with 0. It is installed before
     * super.onCreate, so it is in place before the base class's creation steps run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (if (Build.VERSION.SDK_INT >= 31) StartupTask(this) else ConfigUpdateTask(this, 0)).install()
        super.onCreate(savedInstanceState)

        // Set system window behavior
        windowHelper.onCreate(window)

        // Exclude the whole screen from system gestures
        val windowManager: WindowManager = getSystemService(WindowManager::class.java)!!
        // getRealMetrics gives the full display size including system bar areas, so the rect
        // covers the whole screen. For a 1920x720 display it is Rect(0, 0, 1920, 720).
        val metrics = DisplayMetrics()
        @Suppress("DEPRECATION")
        windowManager.defaultDisplay.getRealMetrics(metrics)
        val rect = Rect(
            0, 0,
            metrics.widthPixels,
            metrics.heightPixels
        )
        // Swipes inside these rects go to the app rather than being taken as system back gestures,
        // within the limits the platform places on exclusion.
        window.decorView.systemGestureExclusionRects = listOf(rect)
    }

    override fun onDestroy() {
        super.onDestroy()

        windowHelper.onDestroy(window)
        // Each receiver is unregistered through its own activity reference, matching the
        // registerReceiver calls in configureFlutterEngine.
        shareLogs.activity.unregisterReceiver(shareLogs)
        timeManager.activity.unregisterReceiver(timeManager)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val handler = homeButton
        // categories can be null, so comparing with == true treats a missing set as no home
        // category. A home intent to the running activity sends a null event on HomeButton, and
        // nothing is sent while events is null.
        if (intent.categories?.contains(Intent.CATEGORY_HOME) == true) {
            handler.events?.send(null)
        }
    }

    override fun onPause() {
        super.onPause()

        windowHelper.onPause(window)

        // Pause posts 3. Across the lifecycle methods the codes are 0 start, 1 stop, 2 resume and
        // 3 pause, and nothing is sent while events is null.
        activityObserver.events?.send(3)
    }

    override fun onResume() {
        super.onResume()

        windowHelper.onResume(window)
        activityObserver.events?.send(2)
    }

    /**
     * onStart and onStop mirror each other: what is registered or started here, onStop unregisters
     * or stops in roughly reverse order.
     */
    override fun onStart() {
        super.onStart()

        // Resume displays
        val displays = vdViews
        // Views are shown before the display listener registers, and onStop unregisters the
        // listener before hiding them.
        for ((_, view) in displays.views) {
            view.show()
        }
        displays.displayListener.register()

        // Register app listener
        val apps = appManager
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_PACKAGE_ADDED)
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        // Package broadcasts carry a package: data URI, so the filter needs this scheme to match
        // them.
        filter.addDataScheme("package")
        val context = apps.context
        context.registerReceiver(apps.packageReceiver, filter)
        val sessionCallback = apps.sessionCallback
        context.packageManager.packageInstaller.registerSessionCallback(sessionCallback)
        sessionCallback.refresh()

        // Start connection monitoring
        val tetherManager = connManager
        val startTetheringCallback = ConnectionCallback(26, tetherManager)
        val tethering = tetherManager.monitor as ConnectivityMonitor
        tethering.start(startTetheringCallback)

        // Register hotspot events
        val hotspotControl = hotspotManager.control as HotspotControl
        // The control is started before its callbacks are set, and onStop clears both callbacks
        // with null after stopping it.
        hotspotControl.start()
        hotspotControl.setStateCallback(HotspotCallback(0, hotspotManager))
        hotspotControl.setConfigCallback(HotspotCallback(1, hotspotManager))

        // prepare always runs before launch, and both run again on every start.
        bootManager.prepare(this)
        bootManager.launch(this)

        // Apply window behavior for the started activity
        windowHelper.onStart(window)

        // Notify activity started
        activityObserver.events?.send(0)
    }

    override fun onStop() {
        super.onStop()

        // Stop hotspot and remove callbacks
        val control = hotspotManager.control as HotspotControl
        control.stop()
        control.setStateCallback(null)
        control.setConfigCallback(null)
        // Stop connection monitoring
        (connManager.monitor as ConnectivityMonitor).stop()

        // Unregister app manager events
        val apps = appManager
        val context = apps.context
        context.unregisterReceiver(apps.packageReceiver)
        context.packageManager.packageInstaller.unregisterSessionCallback(apps.sessionCallback)

        // Pause displays
        val displays = vdViews
        // Unregistering first means no display events are handled while the views are being
        // hidden.
        displays.displayListener.unregister()
        for ((_, view) in displays.views) {
            view.hide()
        }

        windowHelper.onStop(window)

        activityObserver.events?.send(1)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // The window helper sees the focus change before the base class handles it.
        windowHelper.onFocusChanged(window)
        super.onWindowFocusChanged(hasFocus)
    }
}
