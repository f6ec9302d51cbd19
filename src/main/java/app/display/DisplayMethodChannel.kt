package app.display

import app.core.HotspotCallback
import app.launcher.BinaryMessenger
import app.platform.PointerEvent
import invocation.PlatformCall
import io.flutter.plugin.common.MethodChannel
import java.nio.ByteBuffer
import plugin.CallHandler
import response.CallResult

/**
 * The display-view channel: the Dart side creates, disposes, resizes and touches its display views
 * here, in the platform-views call format.
 */
class DisplayMethodChannel(messenger: BinaryMessenger, private val handler: DisplayMethodHandler) : CallHandler {
    init {
        // The handler is registered in the constructor, so calls arrive as soon as this object
        // exists.
        MethodChannel(messenger, "com.example.car_launcher/DisplayViews").setMethodCallHandler(this)
    }

    override fun onMethodCall(call: PlatformCall, result: CallResult) {
        // A missing required argument throws from !!, and the call gets no normal reply. A missing
        // params passes null.
        when (call.method) {
            "create" -> handler.createDisplay(
                VirtualDisplayViewCreationRequest(
                    call.argument<Int>("id")!!,
                    call.argument<String>("viewType")!!,
                    call.argument<Number>("width")!!.toDouble(),
                    call.argument<Number>("height")!!.toDouble(),
                    call.argument<Int>("direction")!!,
                    call.argument<Number>("scale")!!.toDouble(),
                    // The JSON codec delivers the params bytes as a list of numbers.
                    call.argument<List<Number>>("params")?.let { p -> ByteBuffer.wrap(ByteArray(p.size) { p[it].toByte() }) },
                ),
                HotspotCallback(2) { value: Any? -> result.success(value) },
            )
            "dispose" -> {
                // dispose sends the bare view id as its arguments, not a map.
                handler.removeDisplay(call.arguments as Int)
                result.success(null)
            }
            "resize" -> handler.resize(
                ResizeRequest(
                    call.argument<Int>("id")!!,
                    call.argument<Number>("width")!!.toDouble(),
                    call.argument<Number>("height")!!.toDouble(),
                )
            ) { width, height -> result.success(mapOf("width" to width, "height" to height)) }
            "touch" -> {
                // The arguments are a positional list in the order PointerEvent.from reads.
                handler.onPointerEvent(PointerEvent.from(call.arguments as List<Any>))
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }
}
