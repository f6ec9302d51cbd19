/*
 * Posts every received broadcast to the main thread as a ContextTask with code 1, ignoring the
 * intent.
 */
package app.launcher

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.core.NetworkStateMonitor

class MainThreadRelayReceiver(private val provider: NetworkStateMonitor) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        context.mainThreadHandler.post(ContextTask(provider, context, 1))
    }
}
