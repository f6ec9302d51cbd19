/*
 * Listens for soft-AP and tethering state broadcasts for HotspotController, finishing its
 * stop-then-restart changes and reporting on/off to its activeStateCallback. The controller's
 * start() and stop() read and write registered when they register or unregister this receiver.
 */
package app.device

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class TetheringStateReceiver(
    private val controller: HotspotController,
    val appContext: Context,
) : BroadcastReceiver() {

    var registered = false

    override fun onReceive(context: Context, intent: Intent) {
        // AP broadcasts carry the new state in the wifi_state extra; a missing extra reads as 0
        // and is reported as off.
        if (intent.action == "android.net.wifi.WIFI_AP_STATE_CHANGED") {
            when (intent.getIntExtra("wifi_state", 0)) {
                /* 11 = WIFI_AP_STATE_DISABLED */ 11 -> {
                    // Disabled with restartPending set means a configuration change stopped the
                    // AP; the flag is cleared before startTethering so a second disabled broadcast
                    // cannot start it twice, and no off is reported.
                    if (controller.restartPending) {
                        controller.restartPending = false
                        controller.tetheringManager.startTethering(
                            0 /* 0 = TETHERING_WIFI */,
                            context.getMainExecutor(),
                            controller.tetheringCallback,
                        )
                    } else {
                        controller.activeStateCallback?.invoke(/* disabled */ false)
                    }
                }
                /* 12 = WIFI_AP_STATE_ENABLING */ 12, /* 13 = WIFI_AP_STATE_ENABLED */ 13 ->
                    controller.activeStateCallback?.invoke(/* enabled */ true)
                else -> controller.activeStateCallback?.invoke(false)
            }
        } else if (intent.action == "android.net.conn.TETHER_STATE_CHANGED") {
            // Tethering broadcasts carry no AP state, so the current state is read from
            // WifiManager and handled the same way, which lets either broadcast perform the
            // pending restart.
            when (controller.wifiManager.wifiApState) {
                11 -> {
                    if (controller.restartPending) {
                        controller.restartPending = false
                        controller.tetheringManager.startTethering(
                            0,
                            context.getMainExecutor(),
                            controller.tetheringCallback,
                        )
                    } else {
                        controller.activeStateCallback?.invoke(false)
                    }
                }
                12, 13 -> controller.activeStateCallback?.invoke(true)
                else -> controller.activeStateCallback?.invoke(false)
            }
        }
    }
}
