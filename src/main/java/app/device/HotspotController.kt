/*
 * Controls the device's Wi-Fi soft access point through WifiManager and TetheringManager, exposing
 * SSID, passphrase, band preference and on/off control behind TetheringControl. Changes that need
 * a stopped hotspot first record in restartPending whether the AP is on, then stop tethering and
 * write the new configuration. TetheringStateReceiver later sees the AP reach the disabled state
 * and starts tethering again, so it must be registered through start() for that restart to happen.
 * Availability comes from SIM presence plus tethering support and goes to availabilityCallback,
 * while on/off state goes to activeStateCallback, either directly from setConfigCallback or from
 * the receiver.
 */
package app.device

import android.content.Context
import android.content.IntentFilter
import android.net.TetheringManager
import android.net.wifi.SoftApConfiguration
import android.net.wifi.WifiManager
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import app.core.HotspotCallback
import app.launcher.ServiceStateListener
import app.platform.TetheringControl

class HotspotController(
    private val context: Context
) : TetheringControl {

    /**
     * The !! on these lookups makes construction throw when a service is missing; wifiManager and
     * tetheringManager are internal because the receiver reads AP state and restarts tethering
     * through them.
     */
    internal val wifiManager = context.getSystemService(WifiManager::class.java)!!
    private val telephonyManager = context.getSystemService(TelephonyManager::class.java)!!
    internal val tetheringManager = context.getSystemService(TetheringManager::class.java)!!
    /**
     * Gets isHotspotAvailable once when it is set; the telephony listener stays registered only
     * while this is non-null.
     */
    @JvmField internal var availabilityCallback: HotspotCallback? = null
    /**
     * Gets on/off states, first from setConfigCallback and afterwards from TetheringStateReceiver.
     */
    @JvmField internal var activeStateCallback: HotspotCallback? = null
    internal val tetheringCallback: TetheringCallback = TetheringCallback(this)
    /**
     * When true, or when the hardware lacks 5 GHz, applyChannel pins channel 1 on 2.4 GHz instead
     * of channel 36 on 5 GHz.
     */
    private var prefer24GHz = false
    /**
     * Set by a change that stopped a running hotspot; the receiver clears it and calls
     * startTethering once it sees the disabled state (11), so a plain stop just reports off.
     */
    internal var restartPending = false
    private val stateReceiver = TetheringStateReceiver(this, context)
    private val phoneStateListener = ServiceStateListener(this, 1)

    override fun setSsid(ssid: String) {
        val currentConfig = wifiManager.getSoftApConfiguration()
        // An unchanged name skips the stop/restart cycle entirely.
        if (currentConfig.ssid == ssid) {
            return
        }
        runAfterStop { applySsid(currentConfig, ssid) }
    }

    override fun setMaxCompatibility(enabled: Boolean) {
        if (prefer24GHz == enabled) {
            return
        }
        prefer24GHz = enabled
        // Records whether the AP is enabling or enabled before stopping it, so the receiver knows
        // to bring it back with the new channel.
        restartPending = isHotspotEnabled
        if (restartPending) {
            tetheringManager.stopTethering(/* TETHERING_WIFI */ 0)
        }
        // The channel is written right after the stop request, without waiting for the disabled
        // broadcast.
        applyChannel()
    }

    override fun setStateCallback(callback: HotspotCallback?) {
        this.availabilityCallback = callback
        if (callback != null) {
            // Service-state changes are listened to only while a callback is set; clearing it
            // passes 0 to stop listening.
            telephonyManager.listen(
                phoneStateListener,
                PhoneStateListener.LISTEN_SERVICE_STATE,
            )
            // Reports the current availability at once rather than waiting for the first listener
            // event.
            availabilityCallback!!.invoke(isHotspotAvailable)
        } else {
            telephonyManager.listen(phoneStateListener, /* LISTEN_NONE */ 0)
        }
    }

    override fun setPassword(passphrase: String) {
        val currentConfig = wifiManager.getSoftApConfiguration()
            val currentPassphrase = currentConfig.passphrase
        // A null passphrase (open network) counts as empty, so setPassword("") on an open AP does
        // nothing.
        if ((currentPassphrase ?: "") == passphrase) {
            return
        }
        runAfterStop { applyPassphrase(currentConfig, passphrase) }
    }

    override fun start() {
        // The registered flag makes start() idempotent and keeps stop() from unregistering a
        // receiver that was never registered, which would throw IllegalArgumentException.
        if (!stateReceiver.registered) {
            val filter = IntentFilter().apply {
                addAction(TetheringManager.ACTION_TETHER_STATE_CHANGED)
                addAction(WifiManager.WIFI_AP_STATE_CHANGED_ACTION)
            }
            stateReceiver.appContext.registerReceiver(stateReceiver, filter)
            stateReceiver.registered = true
        }
    }

    override fun setConfigCallback(callback: HotspotCallback?) {
        this.activeStateCallback = callback
        if (callback != null) {
            // Delivers the current state at once; later changes arrive through the receiver.
            callback.invoke(isHotspotEnabled)
        }
    }

    override fun stop() {
        if (stateReceiver.registered) {
            stateReceiver.appContext.unregisterReceiver(stateReceiver)
            stateReceiver.registered = false
        }
    }

    override fun stopHotspot() {
        if (isHotspotEnabled) {
            tetheringManager.stopTethering(/* TETHERING_WIFI */ 0)
        }
    }

    /**
     * Falls back to "CarCarAP" when the configuration has no SSID.
     */
    override val ssid: String get() = wifiManager.getSoftApConfiguration().ssid ?: "CarCarAP"

    override fun startHotspot() {
        // Without a SIM or tethering support nothing is started.
        if (!isHotspotAvailable) {
            return
        }
        // An AP that is already on is stopped before reconfiguring; restartPending is left
        // unchanged here, and startTethering is called directly below.
        if (isHotspotEnabled) {
            tetheringManager.stopTethering(/* TETHERING_WIFI */ 0)
        }
        applyChannel()
        val config = wifiManager.getSoftApConfiguration()
        val builder = SoftApConfiguration.Builder(config)
        // Turns off the platform's idle auto-shutdown so the AP stays up with no clients
        // connected.
        builder.setAutoShutdownEnabled(false)
        wifiManager.setSoftApConfiguration(builder.build())
        tetheringManager.startTethering(
            0,
            context.mainExecutor,
            tetheringCallback,
        )
    }

    // Enabling (12) counts as on as well as enabled (13).
    override val isHotspotEnabled: Boolean get() {
        val apState = wifiManager.wifiApState
        return apState == 13 || apState == 12
    }

    override val password: String get() = wifiManager.getSoftApConfiguration().passphrase ?: ""

    override val isHotspotAvailable: Boolean get() {
        val simState = telephonyManager.simCardState
        // Only an absent SIM counts as unavailable; any other SIM state, such as not ready, passes
        // as long as tethering is supported.
        return simState != TelephonyManager.SIM_STATE_ABSENT && tetheringManager.isTetheringSupported()
    }

    private fun applyPassphrase(config: SoftApConfiguration, passphrase: String) {
        val builder = SoftApConfiguration.Builder(config)
        // Blank input, e.g. "   ", yields an open network with no passphrase; anything else
        // becomes WPA2-PSK, and SoftApConfiguration.Builder throws if it does not meet that type's
        // length rules.
        if (passphrase.isBlank()) {
            builder.setPassphrase(null, SoftApConfiguration.SECURITY_TYPE_OPEN)
        } else {
            builder.setPassphrase(
                passphrase,
                SoftApConfiguration.SECURITY_TYPE_WPA2_PSK,
            )
        }
        wifiManager.setSoftApConfiguration(builder.build())
    }

    private fun applySsid(config: SoftApConfiguration, ssid: String) {
        val builder = SoftApConfiguration.Builder(config)
            builder.setSsid(ssid)
        wifiManager.setSoftApConfiguration(builder.build())
    }

    private fun runAfterStop(action: () -> Unit) {
        // Shared by setSsid and setPassword: the action runs right after the stop request, and the
        // receiver restarts tethering when the disabled state arrives.
        restartPending = isHotspotEnabled
        if (restartPending) {
            tetheringManager.stopTethering(/* TETHERING_WIFI */ 0)
        }
        action()
    }

    private fun applyChannel() {
        val config = wifiManager.getSoftApConfiguration()
        val builder = SoftApConfiguration.Builder(config)
        // Example: prefer24GHz false on a 5 GHz-capable device gives channel 36 in BAND_5GHZ; if
        // either condition flips, the result is channel 1 in BAND_2GHZ.
        if (prefer24GHz || !wifiManager.is5GHzBandSupported) {
            builder.setChannel(1, SoftApConfiguration.BAND_2GHZ)
        } else {
            builder.setChannel(36, SoftApConfiguration.BAND_5GHZ)
        }
        wifiManager.setSoftApConfiguration(builder.build())
    }

    /**
     * Static bridges to the private apply methods, taking the controller as an explicit argument.
     */
    companion object {
        @JvmStatic
        fun applySsid(config: SoftApConfiguration, ssid: String, controller: HotspotController) =
            controller.applySsid(config, ssid)

        @JvmStatic
        fun applyPassphrase(config: SoftApConfiguration, passphrase: String, controller: HotspotController) =
            controller.applyPassphrase(config, passphrase)
    }
}
