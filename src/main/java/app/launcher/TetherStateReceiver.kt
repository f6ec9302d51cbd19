/*
 * Turns hotspot broadcasts into calls on the controller's availability listener, and restarts
 * tethering after a stop the controller requested. Both actions map the access point state the
 * same way: enabling or enabled gives true, disabled is handled separately, and any other state
 * gives false. The AP-state action takes the state from the intent extra, and the tether-state
 * action takes it from WifiManager.
 */
package app.launcher

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper

class TetherStateReceiver(
    private val owner: TetheringController,
    private val context: Context
) : BroadcastReceiver() {

    /**
     * Set and cleared by TetheringController.start and stop, so the receiver is registered at most
     * once.
     */
    var registered = false

    @Suppress("DEPRECATION")
    override fun onReceive(context: Context, intent: Intent) {
        val tetherState: Boolean

        if (intent.action == WifiManager.WIFI_AP_STATE_CHANGED_ACTION) {
            when (intent.getIntExtra(WifiManager.EXTRA_WIFI_AP_STATE, 0)) {
                WifiManager.WIFI_AP_STATE_ENABLING -> tetherState = true
                WifiManager.WIFI_AP_STATE_ENABLED  -> tetherState = true

                WifiManager.WIFI_AP_STATE_DISABLED -> {
                    // After disable completes, start tethering only if we requested it
                    if (TetheringController.isTetheringActive(owner)) {
                        // Clearing the flag first makes this a one-shot restart: the next disabled
                        // report goes to the listener instead.
                        TetheringController.clearTetheringActive(owner)
                        TetheringController.getConnectivityManager(owner).startTethering(
                            ConnectivityManager.TETHERING_WIFI, false,
                            TetheringController.getTetheringCallback(owner),
                            Handler(Looper.getMainLooper()),
                        )
                        // Keep current listener state unchanged while enabling
                    } else {
                        TetheringController.getAvailabilityListener(owner)?.invoke(false)
                    }
                    // Returns without the shared listener call, so during a restart the listener
                    // keeps its last value until enabling is reported.
                    return
                }

                else -> tetherState = false
            }

            TetheringController.getAvailabilityListener(owner)?.invoke(tetherState)

        } else if (intent.action == ConnectivityManager.ACTION_TETHER_STATE_CHANGED) {
            // Here the state is read from WifiManager rather than from the intent.
            when (TetheringController.getWifiManager(owner).wifiApState) {
                WifiManager.WIFI_AP_STATE_ENABLING -> tetherState = true

                WifiManager.WIFI_AP_STATE_ENABLED -> tetherState = true

                WifiManager.WIFI_AP_STATE_DISABLED -> {
                    // After disable completes, start tethering only if we requested it
                    if (TetheringController.isTetheringActive(owner)) {
                        TetheringController.clearTetheringActive(owner)
                        TetheringController.getConnectivityManager(owner).startTethering(
                            ConnectivityManager.TETHERING_WIFI, false,
                            TetheringController.getTetheringCallback(owner),
                            Handler(Looper.getMainLooper()),
                        )
                    } else {
                        TetheringController.getAvailabilityListener(owner)?.invoke(false)
                    }
                    // Same one-shot restart as in the AP-state branch.
                    return
                }

                else -> tetherState = false
            }

            TetheringController.getAvailabilityListener(owner)?.invoke(tetherState)
        }
    }
}
