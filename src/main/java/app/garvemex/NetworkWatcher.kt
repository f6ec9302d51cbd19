/*
 * Turns network changes into MapDispatchTask runs on the main thread, posted with 0 when a network
 * becomes available and 1 when one is lost.
 */
package app.garvemex

import android.net.ConnectivityManager
import android.net.Network
import app.signal.ServiceHost

class NetworkWatcher(private val host: ServiceHost) : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        host.getContext().mainThreadHandler.post(MapDispatchTask(host, 0))
    }

    override fun onLost(network: Network) {
        host.getContext().mainThreadHandler.post(MapDispatchTask(host, 1))
    }
}
