// Device set-up for the tests and the start driver (not a shadow): what a device does when its
// radios change. A SIM is inserted or removed, and the phone's service state changes with it;
// Wi-Fi connects on a frequency and becomes the default network (Robolectric tells the network
// callbacks).
package device

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.telephony.ServiceState
import android.telephony.TelephonyManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo

object Radios {
    private val context get() = RuntimeEnvironment.getApplication()

    @JvmStatic
    fun setSim(present: Boolean) {
        val telephony = shadowOf(context.getSystemService(TelephonyManager::class.java))
        telephony.setSimState(if (present) TelephonyManager.SIM_STATE_READY else TelephonyManager.SIM_STATE_ABSENT)
        val service = ServiceState()
        service.state = if (present) ServiceState.STATE_IN_SERVICE else ServiceState.STATE_OUT_OF_SERVICE
        telephony.setServiceState(service)
    }

    @JvmStatic
    fun connectWifi(frequency: Int) {
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setFrequency(frequency)
        shadowOf(context.getSystemService(WifiManager::class.java)).setConnectionInfo(info)
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        val network = connectivity.activeNetwork!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivity).setNetworkCapabilities(network, capabilities)
    }
}
