/*
 * Reports the Wi-Fi hotspot state to a SoftApController's status listener, and restarts tethering
 * once the hotspot has fully stopped after a restart was requested. Both handled broadcasts lead
 * to the same decision. The AP state broadcast takes the state from its extra, while the tethering
 * broadcast asks WifiManager for the current state.
 */
package app.garvemex

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.TetheringManager
import android.net.wifi.WifiManager

class TetheringReceiver (
    private val controller: SoftApController,
    val context: Context
    ) : BroadcastReceiver() {
    var registered = false

    override fun onReceive(context: Context, intent: Intent) {
        when {
            intent.action == WifiManager.WIFI_AP_STATE_CHANGED_ACTION -> {
                // A missing extra reads as 0, which matches none of the named states, so the
                // listener is told false.
                val state = intent.getIntExtra(WifiManager.EXTRA_WIFI_AP_STATE, 0)
                when (state) {
                    WifiManager.WIFI_AP_STATE_DISABLED -> {
                        // wasRunning is cleared before tethering starts, so the next DISABLED
                        // event reports false instead of restarting again; type 0 is Wi-Fi
                        // tethering.
                        if (controller.getWasRunning()) {
                            controller.clearWasRunning()
                            controller.getTetheringManager().startTethering(0, context.mainExecutor, controller.getTetheringCallback())
                        } else {
                            controller.getStatusListener()?.invoke(false)
                        }
                    }
                    // Enabling already counts as on, so the listener sees true before the hotspot
                    // is fully up.
                    WifiManager.WIFI_AP_STATE_ENABLING, WifiManager.WIFI_AP_STATE_ENABLED -> {
                        controller.getStatusListener()?.invoke(true)
                    }

                    else -> controller.getStatusListener()?.invoke(false)
                }
            }
            intent.action == TetheringManager.ACTION_TETHER_STATE_CHANGED -> {
                // This broadcast carries no AP state, so the current state is read and run through
                // the same branches as above.
                val state = controller.getWifiManager().getWifiApState()
                when (state) {
                    WifiManager.WIFI_AP_STATE_DISABLED -> {
                        if (controller.getWasRunning()) {
                            controller.clearWasRunning()
                            controller.getTetheringManager().startTethering(0, context.mainExecutor, controller.getTetheringCallback())
                        } else {
                            controller.getStatusListener()?.invoke(false)
                        }
                    }
                    WifiManager.WIFI_AP_STATE_ENABLING, WifiManager.WIFI_AP_STATE_ENABLED -> {
                        controller.getStatusListener()?.invoke(true)
                    }

                    else -> controller.getStatusListener()?.invoke(false)
                }
            }
            else -> {}
        }
    }
}
