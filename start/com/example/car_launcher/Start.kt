package com.example.car_launcher

import android.content.Intent
import android.media.session.PlaybackState
import android.os.Looper
import device.DevicePackages
import device.MediaPlayerApp
import device.Radios
import device.ShadowDeviceActivityManager
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlin.system.exitProcess

/**
 * The start: Robolectric builds MainActivity (reported SDK 33) through its real lifecycle, and this
 * driver does the Flutter side's part. It reads one call a line from standard input,
 * `[channel] method {json arguments}` (the main channel by default; a channel without "/" is
 * com.example.car_launcher/<channel>), sends it in through the engine stand-in and prints every reply
 * and every event that the app sends. `wait <ms>` lets the app's main thread run that long.
 * `device <what> {json}` lines are the device's part: `app {packageName, label}` installs an app,
 * `media {packageName, playing}` starts a media app's session, `sim {present}`, `wifi {frequency}`,
 * `time` (the time-format broadcast), `home` (the home button), `crash {packageName, pid}`,
 * `anr {processName, pid}`, and `pause`, `resume`, `stop`, `start` for the activity.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun run() {
        // Event lines drop the channel's prefix up to its first '/'.
        val flutter = FlutterSide.start { channel, event -> println("event ${channel.substringAfter('/')} ${json(event)}") }
        // Lines are read on their own thread, so that the app's main thread runs while the driver
        // waits for the next one and late replies and events are printed when they come.
        val lines = LinkedBlockingQueue<String>()
        thread(isDaemon = true) {
            System.`in`.bufferedReader().forEachLine { lines.put(it) }
            // The end marker is compared by identity below, so an input line with the same text
            // never ends the loop.
            lines.put(END)
        }
        val looper = shadowOf(Looper.getMainLooper())
        while (true) {
            // The device's clock runs with the driver's, so delayed work happens as it would.
            looper.idleFor(Duration.ofMillis(50))
            // Waits at most 50 ms for a line, so the looper keeps advancing while there is no
            // input.
            val next = lines.poll(50, TimeUnit.MILLISECONDS) ?: continue
            if (next === END) break
            val line = next.trim()
            if (line.isEmpty() || line.startsWith("#")) continue
            // Splitting into at most three parts keeps the spaces inside the JSON arguments.
            val words = line.split(Regex("\\s+"), limit = 3)
            if (words[0] == "wait") {
                // wait needs a number; a missing or non-numeric value throws here and ends the
                // run.
                looper.idleFor(Duration.ofMillis(words[1].toLong()))
                continue
            }
            if (words[0] == "device") {
                // A device line without JSON gets an empty map.
                val json = words.getOrNull(2)?.let { toJava(JSONTokener(it).nextValue()) as Map<*, *> } ?: emptyMap<Any, Any>()
                // A failing device action is printed and the driver goes on.
                runCatching { device(flutter, words[1], json) }.onFailure { println("device ${words[1]} failed: $it") }
                continue
            }
            // A second word that opens JSON is the arguments, so the first word is the method on
            // the main channel. For example, `setTime24 {"is24":true}` goes to the main channel
            // and `DisplayViews create {...}` goes to com.example.car_launcher/DisplayViews.
            val hasChannel = words.size > 1 && !words[1].startsWith("{")
            val channel = if (!hasChannel) FlutterSide.MAIN
                else if ("/" in words[0]) words[0] else "com.example.car_launcher/${words[0]}"
            val method = if (hasChannel) words[1] else words[0]
            // Without a channel, the arguments are everything after the method name.
            val text = (if (hasChannel) words.getOrNull(2) else line.substringAfter(method, "").trim()) ?: ""
            val args = if (text.isEmpty()) emptyMap<String, Any?>() else toJava(JSONTokener(text).nextValue())
            flutter.send(method, args, channel) { reply ->
                println(when {
                    reply.notImplemented -> "reply $method notImplemented"
                    reply.errorCode != null -> "reply $method error ${reply.errorCode}"
                    else -> "reply $method ${json(reply.value)}"
                })
            }
            // Runs the work the call posted, so its reply prints before the next line is read.
            looper.idle()
        }
    }

    /** The device's part: what the device itself does, set up by a line `device <what> {json}`. */
    private fun device(flutter: FlutterSide, what: String, json: Map<*, *>) {
        val controller = flutter.controller
        when (what) {
            "app" -> DevicePackages.installApp(json["packageName"] as String, json["label"] as String, System.currentTimeMillis())
            "media" -> {
                // The package name doubles as the label.
                DevicePackages.installApp(json["packageName"] as String, json["packageName"] as String, System.currentTimeMillis())
                players += MediaPlayerApp(json["packageName"] as String,
                    if (json["playing"] == true) PlaybackState.STATE_PLAYING else PlaybackState.STATE_PAUSED)
            }
            "sim" -> Radios.setSim(json["present"] as Boolean)
            "wifi" -> Radios.connectWifi(json["frequency"] as Int)
            "time" -> flutter.activity.sendBroadcast(Intent(Intent.ACTION_TIME_CHANGED))
            "home" -> controller.newIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME))
            "crash" -> ShadowDeviceActivityManager.appCrashed(json["packageName"] as String, json["pid"] as Int)
            "anr" -> println("device anr ${ShadowDeviceActivityManager.appNotResponding(json["processName"] as String, json["pid"] as Int)}")
            "pause" -> controller.pause()
            "resume" -> controller.resume()
            "stop" -> controller.stop()
            "start" -> controller.restart()
            else -> println("device: unknown $what")
        }
    }

    private val players = mutableListOf<MediaPlayerApp>()

    private fun json(value: Any?): String = JSONObject.wrap(value).toString()

    /**
     * Turns parsed JSON into maps, lists and plain values for the codec, and JSON null becomes
     * null.
     */
    private fun toJava(json: Any?): Any? = when (json) {
        is JSONObject -> json.keys().asSequence().associateWith { toJava(json.get(it)) }
        is org.json.JSONArray -> (0 until json.length()).map { toJava(json.get(it)) }
        JSONObject.NULL -> null
        else -> json
    }

    companion object {
        private const val END = "\u0000"

        @JvmStatic
        fun main(args: Array<String>) {
            // Runs the driver as a JUnit test so that Robolectric sets up the device.
            val result = JUnitCore.runClasses(Start::class.java)
            result.failures.forEach { System.err.println(it.trace) }
            // The device's threads that Robolectric leaves running would keep the process alive.
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
