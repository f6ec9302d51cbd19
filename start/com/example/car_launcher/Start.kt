package com.example.car_launcher

import android.os.Looper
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

/**
 * The start: Robolectric builds MainActivity (reported SDK 33) through its real lifecycle, and this
 * driver does the Flutter side's part. It reads one call a line from standard input,
 * `[channel] method {json arguments}` (the main channel by default; a channel without "/" is
 * com.example.car_launcher/<channel>), sends it in through the engine stand-in and prints every reply
 * and every event that the app sends. `wait <ms>` lets the app's main thread run that long.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun run() {
        val flutter = FlutterSide.start { channel, event -> println("event ${channel.substringAfter('/')} ${json(event)}") }
        // Lines are read on their own thread, so that the app's main thread runs while the driver
        // waits for the next one and late replies and events are printed when they come.
        val lines = LinkedBlockingQueue<String>()
        thread(isDaemon = true) {
            System.`in`.bufferedReader().forEachLine { lines.put(it) }
            lines.put(END)
        }
        val looper = shadowOf(Looper.getMainLooper())
        while (true) {
            // The device's clock runs with the driver's, so delayed work happens as it would.
            looper.idleFor(Duration.ofMillis(50))
            val next = lines.poll(50, TimeUnit.MILLISECONDS) ?: continue
            if (next === END) break
            val line = next.trim()
            if (line.isEmpty() || line.startsWith("#")) continue
            val words = line.split(Regex("\\s+"), limit = 3)
            if (words[0] == "wait") {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(words[1].toLong()))
                continue
            }
            val hasChannel = words.size > 1 && !words[1].startsWith("{")
            val channel = if (!hasChannel) FlutterSide.MAIN
                else if ("/" in words[0]) words[0] else "com.example.car_launcher/${words[0]}"
            val method = if (hasChannel) words[1] else words[0]
            val text = (if (hasChannel) words.getOrNull(2) else line.substringAfter(method, "").trim()) ?: ""
            val args = if (text.isEmpty()) emptyMap<String, Any?>() else toJava(JSONTokener(text).nextValue())
            flutter.send(method, args, channel) { reply ->
                println(when {
                    reply.notImplemented -> "reply $method notImplemented"
                    reply.errorCode != null -> "reply $method error ${reply.errorCode}"
                    else -> "reply $method ${json(reply.value)}"
                })
            }
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun json(value: Any?): String = JSONObject.wrap(value).toString()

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
            JUnitCore.runClasses(Start::class.java).failures.forEach { System.err.println(it.trace) }
        }
    }
}
