/*
 * Moves connectivity changes onto the main thread, posting a NetworkRunnable bound to the host
 * with 1 on onAvailable and 0 on onLost.
 */
package app.device

import android.net.ConnectivityManager
import android.net.Network
import android.os.Handler
import app.signal.ServiceHost

class NetworkChangeCallback(private val host: ServiceHost) :
    ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        val mainHandler: Handler = host.getContext().getMainThreadHandler()
        mainHandler.post(NetworkRunnable(host, 1))
    }

    override fun onLost(network: Network) {
        val mainHandler: Handler = host.getContext().getMainThreadHandler()
        mainHandler.post(NetworkRunnable(host, 0))
    }
}
