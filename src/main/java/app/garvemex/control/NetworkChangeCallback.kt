/*
 * Posts a MapUpdateTask for the owner onto the main thread on each network change: argument 0 when
 * a network becomes available, 1 when one is lost.
 */
package app.garvemex.control

import android.net.ConnectivityManager
import android.net.Network
import app.signal.ServiceHost

class NetworkChangeCallback(private val owner: ServiceHost) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        owner.getContext().mainThreadHandler.post(MapUpdateTask(owner, 0))
    }

    override fun onLost(network: Network) {
        owner.getContext().mainThreadHandler.post(MapUpdateTask(owner, 1))
    }
}
