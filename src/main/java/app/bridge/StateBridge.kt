package app.bridge

import android.os.Handler
import app.core.EventSink
import app.core.NetworkStateMonitor
import app.core.ServiceCallback

/**
 * One logcat stream of the no-argument NetworkStateMonitor (its first for startMonitor, its second
 * for dump). Lines arrive on the reader thread and are sent from the monitor's main handler.
 */
class StateBridge(private val owner: NetworkStateMonitor) : ServiceCallback {

    var sink: EventSink? = null

    override fun onListen(arguments: Any?, eventSink: EventSink) {
        sink = eventSink
    }

    override fun onCancel() {
        sink = null
    }

    /**
     * Called on the logcat reader thread; the send is posted to the monitor's host handler so the
     * sink is only used there. A null sink drops the line.
     */
    fun postLine(line: String) {
        (owner.host as Handler).post { sink?.send(line) }
    }
}
