/*
 * Forwards every broadcast it receives to the main thread, where a ContextDispatchTask runs with
 * the host, the receiving context and 0.
 */
package app.garvemex

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.signal.ServiceHost

class CallbackReceiver(
    private val host: ServiceHost
) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        context.mainThreadHandler.post(ContextDispatchTask(host, context, 0))
    }
}
