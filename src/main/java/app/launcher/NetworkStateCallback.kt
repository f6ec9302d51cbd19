/*
 * Moves connectivity callbacks onto the activity's main thread. A network becoming available posts
 * ReportingTask with code 0, and a lost network posts code 1; which network it was is not passed
 * on.
 */
package app.launcher

import android.net.ConnectivityManager
import android.net.Network
import app.core.NetworkStateMonitor

class NetworkStateCallback(private val provider: NetworkStateMonitor) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        provider.getActivity().mainThreadHandler.post(ReportingTask(provider, 0))
    }

    override fun onLost(network: Network) {
        provider.getActivity().mainThreadHandler.post(ReportingTask(provider, 1))
    }
}
