// Device stand-in (Robolectric shadow, registered for every run): the Wi-Fi service's access point,
// on top of Robolectric's own Wi-Fi shadow. The access point state changes are broadcast as on a
// device, and the soft AP configuration always exists (a new device has an empty one).
package device

import android.content.Intent
import android.net.wifi.SoftApConfiguration
import android.net.wifi.WifiManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter
import org.robolectric.shadows.ShadowWifiManager

@Implements(WifiManager::class)
class ShadowDeviceWifiManager : ShadowWifiManager() {
    @Implementation
    fun getWifiApState(): Int = apState

    @Implementation
    override fun getSoftApConfiguration(): Any =
        super.getSoftApConfiguration() ?: SoftApConfiguration.Builder().build()

    companion object {
        private var apState = WifiManager.WIFI_AP_STATE_DISABLED

        @JvmStatic
        fun setApState(state: Int) {
            apState = state
            RuntimeEnvironment.getApplication().sendBroadcast(
                Intent(WifiManager.WIFI_AP_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_AP_STATE, state)
            )
        }

        @JvmStatic
        @Resetter
        fun reset() {
            apState = WifiManager.WIFI_AP_STATE_DISABLED
        }
    }
}
