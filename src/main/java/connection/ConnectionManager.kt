package connection

import android.os.Build
import app.core.EventSink
import app.core.NetworkStateMonitor
import app.core.ServiceCallback
import app.launcher.BinaryMessenger
import app.signal.ServiceHost
import compat.ConnectivityMonitor
import com.example.car_launcher.MainActivity
import io.flutter.plugin.common.EventChannel

/**
 * The connection manager: the SDK's signal monitor and the Network event channel that
 * ConnectionCallback sends each signal report to.
 */
class ConnectionManager(activity: MainActivity, messenger: BinaryMessenger) : ServiceCallback {

    /**
     * SDK 29 gets its own monitor. 30, 31-32 and all other levels get ServiceHost modes 2, 3 and
     * 4.
     */
    val monitor: ConnectivityMonitor = when (Build.VERSION.SDK_INT) {
        29 -> NetworkStateMonitor(activity)
        30 -> ServiceHost(activity, 2)
        31, 32 -> ServiceHost(activity, 3)
        else -> ServiceHost(activity, 4)
    }
    /**
     * Null while no listener is attached. ConnectionCallback then drops its reports.
     */
    var sink: EventSink? = null

    init {
        // This manager is the stream handler, so listen and cancel on the channel land in onListen
        // and onCancel.
        EventChannel(messenger, "com.example.car_launcher/Network").setStreamHandler(this)
    }

    override fun onListen(arguments: Any?, eventSink: EventSink) {
        sink = eventSink
    }

    override fun onCancel() {
        sink = null
    }
}
