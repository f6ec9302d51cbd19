/*
 * Works like CallbackReceiver, but the ContextDispatchTask it posts to the main thread gets 1
 * instead of 0.
 */
package app.garvemex

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.signal.ServiceHost

class SecondaryCallbackReceiver(
    private val host: ServiceHost
) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        context.mainThreadHandler.post(ContextDispatchTask(host, context, 1))
    }
}
