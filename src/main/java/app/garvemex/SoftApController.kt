/*
 * Manages the Wi-Fi hotspot through WifiManager and TetheringManager. Each settings change (SSID,
 * passphrase, band) reads the current SoftApConfiguration and returns early if nothing changed.
 * Otherwise it stops tethering if it is running, remembering that in wasRunning, then writes a
 * rebuilt configuration. Availability depends on a SIM being present and tethering being
 * supported, and a telephony callback is registered only while an availability listener is set.
 * start and stop register the broadcast receiver for tether and AP state changes, using the
 * receiver's registered flag to stay idempotent. The tethering callback and receiver are both
 * built with a reference to this controller, and getters expose the managers, callback, status
 * listener and wasRunning flag.
 */
package app.garvemex

import android.content.Context
import android.content.IntentFilter
import android.net.TetheringManager
import android.net.wifi.SoftApConfiguration
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import app.core.HotspotCallback
import app.platform.TetheringControl

/**
 * SoftApController
 *
 * Controls the Wi-Fi hotspot (SoftAP) through [WifiManager] and [TetheringManager]:
 * SSID, passphrase, band selection and starting or stopping tethering.
 */
class SoftApController(private val context: Context) : TetheringControl {
    @JvmField var availabilityListener: HotspotCallback? = null
    /**
     * A non-null listener registers the telephony callback on the main executor and is immediately
     * given the current availability; null unregisters the callback.
     */
    override fun setStateCallback(value: HotspotCallback?) {
            availabilityListener = value
            if (value != null) {
                telephonyManager.registerTelephonyCallback(
                    context.mainExecutor, telephonyCallback
                )
                value(isHotspotAvailable)
            } else {
                telephonyManager.unregisterTelephonyCallback(telephonyCallback)
            }
        }
    private var statusListener: HotspotCallback? = null
    override fun setConfigCallback(value: HotspotCallback?) {
            // The new listener is told the current enabled state at once; null only clears it.
            statusListener = value
            value?.invoke(isHotspotEnabled)
        }
    private var use24GhzBand = false
    private var wasRunning = false
    private val tetheringCallback = TetheringCallback(this)
    private val telephonyCallback = ServiceStateCallback(this, 0)
    private val stateReceiver = TetheringReceiver(this, context)

    private val wifiManager =
        context.getSystemService(WifiManager::class.java)!!
    private val telephonyManager =
        context.getSystemService(TelephonyManager::class.java)!!
    private val tetheringManager =
        context.getSystemService(TetheringManager::class.java)!!

    override fun setSsid(newSsid: String) {
        val currentConfig = wifiManager.softApConfiguration
        // An unchanged SSID avoids stopping a running hotspot.
        if (currentConfig.ssid == newSsid) return
        runWithTetheringStopped {
            // The configuration read before stopping is the base the new SSID is applied to.
            applySsid(currentConfig, newSsid, this)
        }
    }

    override val ssid: String get() {
        // A null SSID is reported as the fixed fallback name.
        return wifiManager.softApConfiguration.ssid ?: "CarCarAP"
    }

    override fun setPassword(newPassphrase: String) {
        val currentConfig = wifiManager.softApConfiguration
        // A null passphrase compares as empty, so passing "" for an open network is a no-op.
        if ((currentConfig.passphrase ?: "") == newPassphrase) return
        runWithTetheringStopped {
            applyPassphrase(currentConfig, newPassphrase, this)
        }
    }

    override val password: String get() {
        return wifiManager.softApConfiguration.passphrase ?: ""
    }

    override val isHotspotEnabled: Boolean
        get() {
            val state = wifiManager.wifiApState
            // ENABLING counts as enabled, so a hotspot that is still starting is stopped by the
            // stop and restart paths.
            return state == WifiManager.WIFI_AP_STATE_ENABLED || state == WifiManager.WIFI_AP_STATE_ENABLING
        }

    override val isHotspotAvailable: Boolean
        get() = telephonyManager.simCardState != TelephonyManager.SIM_STATE_ABSENT
                && tetheringManager.isTetheringSupported

    override fun start() {
        if (stateReceiver.registered) return
        val filter = IntentFilter("android.net.conn.TETHER_STATE_CHANGED").apply {
            // One receiver handles both tethering state and AP state broadcasts.
            addAction("android.net.wifi.WIFI_AP_STATE_CHANGED")
        }
        context.registerReceiver(stateReceiver, filter)
        stateReceiver.registered = true
    }

    override fun stop() {
        if (!stateReceiver.registered) return
        context.unregisterReceiver(stateReceiver)
        stateReceiver.registered = false
    }

    /** Stops the current hotspot if it is running, then applies the new channel. */
    override fun setMaxCompatibility(enabled: Boolean) {
        // The flag is stored before the restart so applyChannel reads the new value.
        if (use24GhzBand == enabled) return
        use24GhzBand = enabled
        runWithTetheringStopped { applyChannel() }
    }

    override fun startHotspot() {
        if (!isHotspotAvailable) return
        // A running hotspot is stopped, the channel and auto-shutdown settings are written, then
        // Wi-Fi tethering starts with results delivered on the main executor.
        if (isHotspotEnabled) tetheringManager.stopTethering(TetheringManager.TETHERING_WIFI)
        applyChannel()
        val newConfig = SoftApConfiguration.Builder(wifiManager.softApConfiguration)
            .setAutoShutdownEnabled(false)
            .build()
        wifiManager.setSoftApConfiguration(newConfig)
        tetheringManager.startTethering(
            TetheringManager.TETHERING_WIFI,
            context.mainExecutor,
            tetheringCallback
        )
    }

    override fun stopHotspot() {
        if (isHotspotEnabled) tetheringManager.stopTethering(TetheringManager.TETHERING_WIFI)
    }

    private fun runWithTetheringStopped(action: () -> Unit) {
        // Overwritten on every settings change and only reset to false through clearWasRunning.
        wasRunning = isHotspotEnabled
        if (wasRunning) { tetheringManager.stopTethering(TetheringManager.TETHERING_WIFI) }
        action()
    }

    fun getWasRunning(): Boolean = wasRunning

    fun clearWasRunning() {
        wasRunning = false
    }

    fun getTetheringManager(): TetheringManager = tetheringManager

    fun getTetheringCallback(): TetheringCallback = tetheringCallback

    fun getStatusListener(): HotspotCallback? = statusListener

    fun getWifiManager(): WifiManager = wifiManager

    /**
     * Selects channel 1 on 2.4 GHz when that band is forced or 5 GHz is not
     * supported, otherwise channel 36 on 5 GHz.
     */
    private fun applyChannel() {
        val currentConfig = wifiManager.softApConfiguration
        val newConfig = SoftApConfiguration.Builder(currentConfig).apply {
            // With use24GhzBand false and 5 GHz supported this picks channel 36 on BAND_5GHZ; if 5
            // GHz is unsupported or the flag is true it picks channel 1 on BAND_2GHZ.
            if (use24GhzBand) setChannel(1, SoftApConfiguration.BAND_2GHZ)
            else
                if (wifiManager.is5GHzBandSupported()) setChannel(36, SoftApConfiguration.BAND_5GHZ)
                else setChannel(1, SoftApConfiguration.BAND_2GHZ)
        }.build()
        wifiManager.setSoftApConfiguration(newConfig)
    }

    companion object {
        @JvmStatic
        fun applySsid(config: SoftApConfiguration, ssid: String, owner: SoftApController) {
            val newConfig = SoftApConfiguration.Builder(config)
                .setSsid(ssid)
                .build()
            owner.wifiManager.setSoftApConfiguration(newConfig)
        }

        @JvmStatic
        fun applyPassphrase(config: SoftApConfiguration, passphrase: String, owner: SoftApController) {
            val newConfig = SoftApConfiguration.Builder(config)
                .apply {
                    // Blank includes whitespace only: "  " gives an open network with no
                    // passphrase, any other value gives WPA2-PSK.
                    if (passphrase.isBlank())
                        setPassphrase(null, SoftApConfiguration.SECURITY_TYPE_OPEN)
                    else
                        setPassphrase(passphrase, SoftApConfiguration.SECURITY_TYPE_WPA2_PSK)
                }.build()
            owner.wifiManager.setSoftApConfiguration(newConfig)
        }
    }
}
