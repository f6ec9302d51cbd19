/*
 * Controls the Wi-Fi hotspot. A settings change stops a running hotspot and writes the new
 * configuration; TetherStateReceiver starts tethering again once the access point reports
 * disabled, with tetheringActive as the hand-off. stateListener receives availability and is
 * refreshed on phone service-state changes, while availabilityListener receives whether the
 * hotspot is on. The companion exposes private state to the receiver.
 */
package app.launcher

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import app.core.HotspotCallback

class TetheringController(private val context: Context) : app.platform.TetheringControl {

    private val tetheringCallback = TetheringCallback(this)
    private val phoneStateListener = ServiceStateListener(this, 0)
    private val wifiApReceiver = TetherStateReceiver(this, context)
    private val wifiManager =
        context.getSystemService(WifiManager::class.java)!!
    private val telephonyManager =
        context.getSystemService(TelephonyManager::class.java)!!
    private val connectivityManager =
        context.getSystemService(ConnectivityManager::class.java)!!

    private var availabilityListener : HotspotCallback? = null
    @JvmField internal var stateListener : HotspotCallback? = null

    /** Whether the user has chosen 2.4 GHz (true) or 5 GHz preferred (false). */
    private var use24GHz = false

    /**
     * Set when tethering was stopped to apply a change; tethering is started
     * again once the access point reports that it is disabled.
     */
    private var tetheringActive = false

    override val ssid: String
        get() = wifiManager.wifiApConfiguration?.SSID ?: "CarCarAP"

    override val password: String
        get() = wifiManager.wifiApConfiguration?.preSharedKey ?: ""

    override val isHotspotEnabled: Boolean
        get() = wifiManager.wifiApState.let { state ->
            state == WifiManager.WIFI_AP_STATE_ENABLED || state == WifiManager.WIFI_AP_STATE_ENABLING
        }

    /**
     * Returns true only when both the current WiFi country code is known AND
     * the hardware dual-band flag is set.
     */
    private val fiveGhzSupported: Boolean
        get() = wifiManager.isDualBandSupported && wifiManager.countryCode != null

    override val isHotspotAvailable: Boolean
        get() = telephonyManager.simCardState != TelephonyManager.SIM_STATE_ABSENT &&
                connectivityManager.isTetheringSupported

    override fun start() {
        // The registered flag stops a second start from registering twice and stops stop from
        // unregistering a receiver that is not registered.
        if (!wifiApReceiver.registered) {
            val filter = IntentFilter(ConnectivityManager.ACTION_TETHER_STATE_CHANGED).apply {
                addAction(WifiManager.WIFI_AP_STATE_CHANGED_ACTION)
            }
            context.registerReceiver(wifiApReceiver, filter)
            wifiApReceiver.registered = true
        }
    }

    override fun stop() {
        if (wifiApReceiver.registered) {
            context.unregisterReceiver(wifiApReceiver)
            wifiApReceiver.registered = false
        }
    }

    override fun setStateCallback(listener: HotspotCallback?) {
        stateListener = listener
        val psl = phoneStateListener
        // Service-state updates are requested only while a listener is set; null switches them
        // off.
        telephonyManager.listen(
            psl,
            if (listener != null) PhoneStateListener.LISTEN_SERVICE_STATE
            else PhoneStateListener.LISTEN_NONE,
        )
        // The new listener gets the current availability at once.
        stateListener?.invoke(isHotspotAvailable)
    }

    override fun setConfigCallback(listener: HotspotCallback?) {
        availabilityListener = listener
        listener?.invoke(isHotspotEnabled)
    }

    override fun startHotspot() {
        // Does nothing without a SIM or without tethering support.
        if (!isHotspotAvailable) return
        val wasEnabled = isHotspotEnabled
        // A running hotspot is stopped and marked, so TetherStateReceiver restarts it with the new
        // band once it reports disabled; a stopped hotspot is started directly below.
        tetheringActive = wasEnabled
        if (wasEnabled) {
            connectivityManager.stopTethering(ConnectivityManager.TETHERING_WIFI)
        }
        // Writes 0 to the global soft_ap_timeout_enabled setting before each start.
        Settings.Global.putInt(context.contentResolver, "soft_ap_timeout_enabled", 0)
        applyChannelAndBand()
        if (!wasEnabled) {
            connectivityManager.startTethering(
                ConnectivityManager.TETHERING_WIFI, false,
                tetheringCallback, Handler(Looper.getMainLooper()),
            )
        }
    }

    override fun stopHotspot() {
        if (isHotspotEnabled) {
            connectivityManager.stopTethering(ConnectivityManager.TETHERING_WIFI)
        }
    }

    override fun setMaxCompatibility(enabled: Boolean) {
        if (use24GHz == enabled) return
        use24GHz = enabled
        applyConfigChange { applyChannelAndBand() }
    }

    override fun setSsid(newSsid: String) {
        // An identical name returns without stopping the hotspot.
        if (wifiManager.wifiApConfiguration.SSID == newSsid) return
        applyConfigChange { applyNewSsid(newSsid) }
    }

    override fun setPassword(newPassword: String) {
        // A null key compares as empty, so clearing the password of an already open network does
        // nothing.
        if ((wifiManager.wifiApConfiguration.preSharedKey ?: "") == newPassword) return
        applyConfigChange { applyNewPassword(newPassword) }
    }

    private fun applyConfigChange(action: () -> Unit) {
        // Records whether the hotspot was on before stopping it. The receiver restarts it only in
        // that case, so a change made while it is off just saves the configuration.
        tetheringActive = isHotspotEnabled
        if (tetheringActive) {
            connectivityManager.stopTethering(ConnectivityManager.TETHERING_WIFI)
        }
        // Runs right after the stop request, not after the access point reports disabled.
        action.invoke()
    }

    private fun applyNewSsid(newSsid: String) {
        val config = wifiManager.wifiApConfiguration
        // Blank names, including all-whitespace ones, are replaced by the fixed default name.
        if (newSsid.isBlank()) {
            config.SSID = "CarCarAP"
        } else {
            config.SSID = newSsid
        }
        wifiManager.setWifiApConfiguration(config)
    }

    private fun applyNewPassword(preSharedKey: String) {
        val config = wifiManager.wifiApConfiguration
        // Clearing first leaves exactly one key-management bit: NONE for a blank key, giving an
        // open network, or WPA2_PSK otherwise.
        config.allowedKeyManagement.clear()
        if (preSharedKey.isBlank()) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
            config.preSharedKey = ""
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA2_PSK)
            config.preSharedKey = preSharedKey
        }
        wifiManager.setWifiApConfiguration(config)
    }

    private fun applyChannelAndBand() {
        val config = wifiManager.wifiApConfiguration
        // The 2.4 GHz choice uses channel 1 on band 0. Otherwise channel 36 on band 1 is used when
        // fiveGhzSupported holds, falling back to channel 1 on band 0.
        if (use24GHz) {
            config.apChannel = 1
            config.apBand = 0
        } else {
            if (fiveGhzSupported) {
                config.apChannel = 36
                config.apBand = 1
            } else {
                config.apChannel = 1
                config.apBand = 0
            }
        }
        wifiManager.setWifiApConfiguration(config)
    }

    /**
     * Static accessors for private state and for the private config writers; TetherStateReceiver
     * uses them to read the flag, the listener and the managers, and to clear the flag.
     */
    companion object {
        @JvmStatic
        fun getConnectivityManager(controller: TetheringController): ConnectivityManager =
            controller.connectivityManager

        @JvmStatic
        fun isTetheringActive(controller: TetheringController): Boolean = controller.tetheringActive

        @JvmStatic
        fun getTetheringCallback(controller: TetheringController): TetheringCallback =
            controller.tetheringCallback

        @JvmStatic
        fun getAvailabilityListener(controller: TetheringController): HotspotCallback? =
            controller.availabilityListener

        @JvmStatic
        fun getWifiManager(controller: TetheringController): WifiManager = controller.wifiManager

        @JvmStatic
        fun clearTetheringActive(controller: TetheringController) {
            controller.tetheringActive = false
        }

        @JvmStatic
        fun applyNewPassword(controller: TetheringController, key: String) = controller.applyNewPassword(key)

        @JvmStatic
        fun applyNewSsid(controller: TetheringController, key: String) = controller.applyNewSsid(key)
    }
}
