/*
 * Turns the two broadcasts that HotspotController.start registers for into calls on that
 * controller. Both branches decide on the same AP state: the AP-state broadcast carries it as an
 * extra, while the tethering broadcast reads the current state from WifiManager.
 */
package app.garvemex.control

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.wifi.WifiManager.WIFI_AP_STATE_DISABLED
import android.net.wifi.WifiManager.WIFI_AP_STATE_ENABLED
import android.net.wifi.WifiManager.WIFI_AP_STATE_ENABLING

/**
 * 监听系统热点/网络共享状态广播，分发到 HotspotController 的状态回调。
 * AP 状态为 DISABLED(11) 时若有 restart 标志则重新 startTethering，否则仅推 stateListener(false)；
 * 其余状态推送热点是否已开启或正在开启。
 */
internal class TetherStateReceiver(
    private val owner: HotspotController,
    val context: Context,
) : BroadcastReceiver() {
    /**
     * Owned by HotspotController.start and stop, which check and flip it around registering and
     * unregistering.
     */
    var registered = false
    override fun onReceive(
        context: Context,
        intent: Intent,
    ) {
        when (intent.action) {
            "android.net.wifi.WIFI_AP_STATE_CHANGED" -> {
                // A missing extra reads as 0. That value, like DISABLING or FAILED, is neither
                // DISABLED nor ENABLED/ENABLING, so it reports false without a restart.
                val state = intent.getIntExtra("wifi_state", 0)
                // A stop issued by applyWithRestart or setMaxCompatibility lands here; when the
                // restart flag is set the flag is cleared before starting again, so the next
                // DISABLED reports off instead of looping.
                if (state == WIFI_AP_STATE_DISABLED) {
                    if (owner.isRestartPending()) {
                        owner.clearRestartPending()
                        // Uses the broadcast's context for the main executor, so tethering
                        // callbacks run on the main thread.
                        owner.tetheringManager.startTethering(ConnectivityManager.TETHERING_WIFI, context.mainExecutor, owner.tetheringCallback)
                    } else {
                        owner.stateListener?.invoke(false)
                    }
                } else {
                    val enabled = state == WIFI_AP_STATE_ENABLED || state == WIFI_AP_STATE_ENABLING
                    owner.stateListener?.invoke(enabled)
                }
            }
            "android.net.conn.TETHER_STATE_CHANGED" -> {
                // This broadcast has no AP state of its own, so the current state is read instead.
                // Whichever of the two broadcasts first sees DISABLED with the flag set performs
                // the restart and clears the flag.
                val apState = owner.wifiManager.getWifiApState()
                if (apState == WIFI_AP_STATE_DISABLED) {
                    if (owner.isRestartPending()) {
                        owner.clearRestartPending()
                        owner.tetheringManager.startTethering(ConnectivityManager.TETHERING_WIFI, context.mainExecutor, owner.tetheringCallback)
                    } else {
                        owner.stateListener?.invoke(false)
                    }
                } else {
                    val enabled = apState == WIFI_AP_STATE_ENABLED || apState == WIFI_AP_STATE_ENABLING
                    owner.stateListener?.invoke(enabled)
                }
            }
        }
    }
}
