package callback

import android.content.Context
import connection.ConnectionManager

/**
 * Kind 26 sends a signal report to the connection manager's Network listener. The monitors call it
 * on the main thread.
 */
class ConnectionCallback(val kind: Int, private val target: Any) : (Context, HashMap<String, Int>) -> Unit {
    /**
     * Reports are dropped while no listener holds the sink. If target is not a ConnectionManager,
     * the cast throws.
     */
    override fun invoke(context: Context, info: HashMap<String, Int>) {
        (target as ConnectionManager).sink?.send(info)
    }
}
