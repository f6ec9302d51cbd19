/*
 * Handles each broadcast by posting a ContextTask, tagged 1, for the owning ServiceHost onto the
 * context's main-thread handler.
 */
package app.garvemex.control

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.signal.ServiceHost

class EventReceiverAlt(private val owner: ServiceHost) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        context.mainThreadHandler.post(ContextTask(owner, context, 1))
    }
}
