/*
 * Event stream handler for hotspot state: kind 1 registers on the HotspotEnabled channel and any
 * other kind on HotspotAvailable. sink holds the Flutter listener's sink between onListen and
 * onCancel and is null while nobody listens. Both kind branches treat it the same way.
 */
package app.core

import app.launcher.BinaryMessenger
import io.flutter.plugin.common.EventChannel

import com.example.car_launcher.MainActivity

class HotspotChannel(val activity: MainActivity, messenger: BinaryMessenger, val kind: Int) :
    ServiceCallback {

    var sink: EventSink? = null

    init {
        when (kind) {
            1 -> {
                EventChannel(messenger, "com.example.car_launcher/HotspotEnabled").setStreamHandler(this)
            }
            else -> {
                EventChannel(messenger, "com.example.car_launcher/HotspotAvailable").setStreamHandler(this)
            }
        }
    }

    override fun onCancel() {
        when (kind) {
            0 -> {
                sink = null
            }
            else -> {
                sink = null
            }
        }
    }

    override fun onListen(arguments: Any?, eventSink: EventSink) {
        when (kind) {
            0 -> {
                sink = eventSink
            }
            else -> {
                sink = eventSink
            }
        }
    }
}
