package com.example.car_launcher

import android.os.Build
import android.os.Looper
import app.engine.EngineBinding
import io.flutter.plugin.common.JSONMethodCodec
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers

/** One reply: a success value, an error code, or notImplemented. */
data class Reply(val value: Any?, val errorCode: String? = null, val notImplemented: Boolean = false)

/**
 * The Dart side of the engine stand-in: sends calls in through the engine's messenger, listens to
 * event channels and keeps every event the app sends, per channel.
 */
class FlutterSide(
    val controller: ActivityController<MainActivity>,
    private val onEvent: (String, Any?) -> Unit = { _, _ -> },
) {
    // Read from the controller each time, so it follows the same MainActivity through lifecycle
    // steps.
    val activity: MainActivity get() = controller.get()
    private val codec = JSONMethodCodec.INSTANCE
    // Keyed by full channel name. Each list holds element 0 of every event envelope, in arrival
    // order.
    val events = HashMap<String, MutableList<Any?>>()

    init {
        activity.flutterEngine.dartExecutor.dartListener = EngineBinding.DartListener { channel, message, _ ->
            val envelope = codec.decodeMessage(message) as List<*>
            // A success event arrives as a one-element list, so element 0 is the event value.
            events.getOrPut(channel) { mutableListOf() }.add(envelope[0])
            onEvent(channel, envelope[0])
        }
    }

    /** Sends a call in; onReply gets its reply whenever the app answers. */
    fun send(method: String, args: Any?, channel: String, onReply: (Reply) -> Unit) {
        activity.flutterEngine.dartExecutor.dispatch(channel, codec.encodeMethodCall(method, args)) {
            val decoded = codec.decodeMessage(it) as List<*>?
            onReply(when {
                // A null reply means no handler answered the method.
                decoded == null -> Reply(null, notImplemented = true)
                // One element is a success envelope. Otherwise it is [code, message, details], so
                // the details land in value.
                decoded.size == 1 -> Reply(decoded[0])
                else -> Reply(decoded[2], errorCode = decoded[0] as String)
            })
        }
    }

    /** Sends a call in and waits, running the main thread, up to five seconds for its reply. */
    fun call(method: String, args: Any? = emptyMap<String, Any?>(), channel: String = MAIN): Reply {
        var reply: Reply? = null
        send(method, args, channel) { reply = it }
        val looper = shadowOf(Looper.getMainLooper())
        val deadline = System.currentTimeMillis() + 5000
        // The first idle answers handlers that reply on the main thread, with no sleep.
        looper.idle()
        // Replies from other threads need the loop. Each pass sleeps 10 ms and runs what they
        // posted, until the five-second wall-clock deadline.
        while (reply == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            looper.idle()
        }
        return reply ?: error("no reply to $method")
    }

    fun listen(name: String) = call("listen", null, "com.example.car_launcher/$name")

    // Once the channel has had an event, this returns the live stored list, so a caller can keep
    // it and see later events. Before that it returns a new empty list that never grows.
    fun events(name: String): List<Any?> = events["com.example.car_launcher/$name"] ?: emptyList()

    companion object {
        const val MAIN = "com.example.car_launcher/Main"
        val EVENT_CHANNELS = listOf(
            "Packages", "InstallerSession", "HotspotEnabled", "HotspotAvailable", "Time24",
            "DisplayStatus", "HomeButton", "ActivityObserver", "Boot", "EarlyBoot", "Network",
            "MediaSession", "MediaMetadata", "MediaPlayback", "LogcatMonitor", "LogcatDump",
        )

        /**
         * Starts MainActivity through its real lifecycle on a device that reports SDK 33; the Dart
         * side listens to every event channel once the engine is configured.
         */
        fun start(onEvent: (String, Any?) -> Unit = { _, _ -> }): FlutterSide {
            // Set before the activity is built, so all of its SDK checks read 33.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 33)
            val side = FlutterSide(Robolectric.buildActivity(MainActivity::class.java).create(), onEvent)
            // Listening after create and before start means events sent while starting and
            // resuming are captured.
            EVENT_CHANNELS.forEach { side.listen(it) }
            side.controller.start().postCreate(null).resume().visible()
            shadowOf(Looper.getMainLooper()).idle()
            return side
        }
    }
}
