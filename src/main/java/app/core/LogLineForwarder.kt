package app.core

import app.bridge.StateBridge

internal class LogLineForwarder(private val owner: NetworkStateMonitor, private val kind: Int) : (String) -> Unit {
    override fun invoke(str: String) {
        // Kind 0 posts to the wifiStateReceiver bridge, any other kind to the networkCallback
        // bridge.
        when (kind) {
            0 -> {
                (owner.wifiStateReceiver as StateBridge).postLine(str)
            }
            else -> {
                (owner.networkCallback as StateBridge).postLine(str)
            }
        }
    }
}
