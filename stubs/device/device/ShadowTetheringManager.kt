// Device stand-in (Robolectric shadow, registered for every run): the tethering service that
// Robolectric leaves empty. As on a device, the service does its work after the call returns:
// starting Wi-Fi tethering brings the access point up through its ENABLING and ENABLED states and
// reports the start; stopping takes a running access point down again.
package device

import android.net.TetheringManager
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.concurrent.Executor

@Implements(value = TetheringManager::class, isInAndroidSdk = false)
class ShadowTetheringManager {
    @Implementation
    fun isTetheringSupported(): Boolean = supported

    @Implementation
    fun startTethering(type: Int, executor: Executor, callback: TetheringManager.StartTetheringCallback) {
        // The type is ignored: every start brings up the Wi-Fi access point and none fails, where
        // Android tethers by type.
        service.post {
            if (ShadowDeviceWifiManager.apState != WifiManager.WIFI_AP_STATE_ENABLED) {
                ShadowDeviceWifiManager.setApState(WifiManager.WIFI_AP_STATE_ENABLING)
                ShadowDeviceWifiManager.setApState(WifiManager.WIFI_AP_STATE_ENABLED)
            }
            executor.execute { callback.onTetheringStarted() }
        }
    }

    @Implementation
    fun stopTethering(type: Int) {
        service.post {
            if (ShadowDeviceWifiManager.apState != WifiManager.WIFI_AP_STATE_DISABLED) {
                ShadowDeviceWifiManager.setApState(WifiManager.WIFI_AP_STATE_DISABLING)
                ShadowDeviceWifiManager.setApState(WifiManager.WIFI_AP_STATE_DISABLED)
            }
        }
    }

    companion object {
        // Kept with the application that runs it, as the access point state is (see
        // ShadowDeviceWifiManager): a new application's device supports tethering.
        private var unsupportedIn: Any? = null

        @JvmStatic
        var supported: Boolean
            get() = unsupportedIn !== RuntimeEnvironment.getApplication()
            set(value) {
                unsupportedIn = if (value) null else RuntimeEnvironment.getApplication()
            }

        private val service get() = Handler(Looper.getMainLooper())
    }
}
