/*
 * Same as the primary receiver but posts ReceiverRunnable with code 1, letting the shared runnable
 * tell the two receivers apart.
 */
package app.device

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import app.signal.ServiceHost

class ReceiverSecondary(private val host: ServiceHost) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val mainHandler: Handler = context.getMainThreadHandler()
        mainHandler.post(ReceiverRunnable(host, context, 1))
    }
}
