// Device stand-in (Robolectric shadow, registered for every run): the Wi-Fi service's access point,
// on top of Robolectric's own Wi-Fi shadow. The access point state changes are broadcast as on a
// device, and the soft AP configuration always exists (a new device has an empty one). Turning
// Wi-Fi on or off is broadcast too.
package device

import android.content.Intent
import android.net.wifi.SoftApConfiguration
import android.net.wifi.WifiManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWifiManager

@Implements(WifiManager::class)
class ShadowDeviceWifiManager : ShadowWifiManager() {
    @Implementation
    fun getWifiApState(): Int = apState

    @Implementation
    override fun getSoftApConfiguration(): Any =
        super.getSoftApConfiguration() ?: SoftApConfiguration.Builder().build()

    @Implementation
    override fun setWifiEnabled(enabled: Boolean): Boolean {
        val wasEnabled = isWifiEnabled()
        val done = super.setWifiEnabled(enabled)
        // Only the final state is broadcast, with no previous-state extra; Android also broadcasts
        // the ENABLING or DISABLING step.
        if (isWifiEnabled() != wasEnabled) {
            // EXTRA_WIFI_STATE: WIFI_STATE_ENABLED (3) or WIFI_STATE_DISABLED (1).
            RuntimeEnvironment.getApplication().sendBroadcast(
                Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra("wifi_state", if (enabled) 3 else 1)
            )
        }
        return done
    }

    companion object {
        // Robolectric resets only the shadows it generates itself, so the state is kept with the
        // application that runs it: each test's new application starts with the access point off.
        private var stateIn: Pair<Any, Int>? = null

        val apState: Int
            get() = stateIn?.takeIf { it.first === RuntimeEnvironment.getApplication() }?.second
                ?: WifiManager.WIFI_AP_STATE_DISABLED

        @JvmStatic
        fun setApState(state: Int) {
            stateIn = RuntimeEnvironment.getApplication() to state
            RuntimeEnvironment.getApplication().sendBroadcast(
                Intent(WifiManager.WIFI_AP_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_AP_STATE, state)
            )
        }
    }
}
