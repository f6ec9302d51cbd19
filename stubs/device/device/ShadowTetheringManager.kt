// Device stand-in (Robolectric shadow, registered for every run): the tethering service that
// Robolectric leaves empty. Starting Wi-Fi tethering brings the access point up through its
// ENABLING and ENABLED states and reports the start; stopping takes it down again.
package device

import android.net.TetheringManager
import android.net.wifi.WifiManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter
import java.util.concurrent.Executor

@Implements(value = TetheringManager::class, isInAndroidSdk = false)
class ShadowTetheringManager {
    @Implementation
    fun isTetheringSupported(): Boolean = supported

    @Implementation
    fun startTethering(type: Int, executor: Executor, callback: TetheringManager.StartTetheringCallback) {
        ShadowDeviceWifiManager.setApState(WifiManager.WIFI_AP_STATE_ENABLING)
        ShadowDeviceWifiManager.setApState(WifiManager.WIFI_AP_STATE_ENABLED)
        executor.execute { callback.onTetheringStarted() }
    }

    @Implementation
    fun stopTethering(type: Int) {
        ShadowDeviceWifiManager.setApState(WifiManager.WIFI_AP_STATE_DISABLING)
        ShadowDeviceWifiManager.setApState(WifiManager.WIFI_AP_STATE_DISABLED)
    }

    companion object {
        @JvmStatic
        var supported = true

        @JvmStatic
        @Resetter
        fun reset() {
            supported = true
        }
    }
}
