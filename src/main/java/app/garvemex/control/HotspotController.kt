/*
 * Controls the device's Wi-Fi soft AP through WifiManager and TetheringManager: it reads and
 * rewrites the SoftApConfiguration for SSID, passphrase and band, and starts or stops Wi-Fi
 * tethering. A configuration change made while the AP is running or starting first stops tethering
 * and sets restartPending. TetherStateReceiver, registered by start(), later sees the DISABLED
 * state, clears the flag and starts tethering again, so start() must have run for the restart to
 * happen. stateListener gets on/off updates from that receiver. availabilityListener gets the SIM
 * and tethering-support result, and a telephony callback stays registered while it is set.
 */
package app.garvemex.control

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.TetheringManager
import android.net.wifi.SoftApConfiguration
import android.net.wifi.WifiManager
import android.net.wifi.WifiManager.WIFI_AP_STATE_ENABLED
import android.net.wifi.WifiManager.WIFI_AP_STATE_ENABLING
import android.telephony.TelephonyManager
import app.garvemex.ServiceStateCallback
import app.core.HotspotCallback
import app.core.TelephonyCallbacks
import app.platform.TetheringControl

internal class HotspotController(private val context: Context) : TetheringControl {
    /**
     * Each service lookup uses !!, so construction throws if the service is missing on the device.
     */
    val wifiManager = context.getSystemService(WifiManager::class.java)!!
    private val telephonyManager = context.getSystemService(TelephonyManager::class.java)!!
    val tetheringManager = context.getSystemService(TetheringManager::class.java)!!
    /**
     * One callback instance is shared by every startTethering call, both here and in
     * TetherStateReceiver.
     */
    val tetheringCallback: TetheringCallback = TetheringCallback(this)

    /**
     * When true, applyChannel pins 2.4 GHz channel 1 even on hardware that supports 5 GHz.
     */
    private var preferLowBand = false
    private var restartPending = false // restart-pending 标志；tear handler 据此接纳 restart

    var stateListener: HotspotCallback? = null
    @JvmField var availabilityListener: HotspotCallback? = null

    private val telephonyCallback = ServiceStateCallback(this, 1)
    private val tetheringReceiver = TetherStateReceiver(this, context)

    /**
     * ENABLING counts as enabled, so an AP that is still starting already reads true.
     * startHotspot, stopHotspot and the restart logic all treat it as running.
     */
    override val isHotspotEnabled: Boolean
        get() = wifiManager.getWifiApState().let { it == WIFI_AP_STATE_ENABLED || it == WIFI_AP_STATE_ENABLING }

    /**
     * Falls back to a fixed name when the stored configuration has no SSID.
     */
    override val ssid: String
        get() = wifiManager.getSoftApConfiguration().ssid ?: "CarCarAP"

    /**
     * An absent passphrase, as on an open AP, reads as an empty string, which matches
     * applyPassphrase treating blank input as open.
     */
    override val password: String
        get() = wifiManager.getSoftApConfiguration().passphrase ?: ""

    /**
     * These two accessors let TetherStateReceiver decide, when the AP reaches DISABLED, whether to
     * start tethering again.
     */
    fun isRestartPending(): Boolean = restartPending

    fun clearRestartPending() {
        restartPending = false
    }

    /**
     * Both conditions must hold. Any SIM state other than ABSENT, including unknown or locked,
     * counts as present.
     */
    override val isHotspotAvailable: Boolean get() = telephonyManager.getSimCardState() != TelephonyManager.SIM_STATE_ABSENT && tetheringManager.isTetheringSupported

    /**
     * Rebuilds the current configuration with a single channel and keeps every other field through
     * Builder(cfg). Example: preferLowBand false on 5 GHz-capable hardware gives channel 36 on 5
     * GHz; otherwise the result is channel 1 on 2.4 GHz.
     */
    private fun applyChannel() {
        val cfg = wifiManager.getSoftApConfiguration()
        val builder = SoftApConfiguration.Builder(cfg)
        if (preferLowBand) {
            builder.setChannel(1, SoftApConfiguration.BAND_2GHZ)
        } else if (wifiManager.is5GHzBandSupported()) {
            builder.setChannel(36, SoftApConfiguration.BAND_5GHZ)
        } else {
            builder.setChannel(1, SoftApConfiguration.BAND_2GHZ)
        }
        wifiManager.setSoftApConfiguration(builder.build())
    }

    /** 热点运行中则先停掉并记下 restart 标志，再执行配置修改。 */
    private fun applyWithRestart(task: SoftApTask) {
        // The flag mirrors whether the AP was running or starting, so an idle AP is reconfigured
        // without a stop/start cycle.
        restartPending = isHotspotEnabled
        if (restartPending) tetheringManager.stopTethering(ConnectivityManager.TETHERING_WIFI)
        // The task runs right after the stop is requested and before the DISABLED broadcast
        // arrives, so the new settings are in place when the receiver restarts tethering.
        task.invoke()
    }

    override fun start() {
        // The receiver's own registered flag prevents a second registerReceiver call when start()
        // is called twice.
        if (!tetheringReceiver.registered) {
            val filter = IntentFilter("android.net.conn.TETHER_STATE_CHANGED")
            filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED")
            tetheringReceiver.context.registerReceiver(tetheringReceiver, filter)
            tetheringReceiver.registered = true
        }
    }

    override fun stop() {
        if (tetheringReceiver.registered) {
            tetheringReceiver.context.unregisterReceiver(tetheringReceiver)
            tetheringReceiver.registered = false
        }
    }

    /**
     * Despite the name, this stores the on/off listener and immediately pushes the current enabled
     * state. A null listener simply clears it and gets no call.
     */
    override fun setConfigCallback(listener: HotspotCallback?) {
        stateListener = listener
        listener?.invoke(isHotspotEnabled)
    }

    /**
     * A non-null listener registers the telephony callback on the main executor and receives the
     * current availability at once. Null unregisters the callback.
     */
    override fun setStateCallback(listener: HotspotCallback?) {
        availabilityListener = listener
        if (listener != null) {
            telephonyManager.registerTelephonyCallback(context.mainExecutor, TelephonyCallbacks.asTelephonyCallback(telephonyCallback))
            listener.invoke(isHotspotAvailable)
        } else {
            telephonyManager.unregisterTelephonyCallback(TelephonyCallbacks.asTelephonyCallback(telephonyCallback))
        }
    }

    /**
     * The order matters: a running AP is stopped, the channel is written, and auto-shutdown is
     * disabled in a second write. Only after both writes does tethering start. When the AP is
     * unavailable, the call returns without any change.
     */
    override fun startHotspot() {
        if (!isHotspotAvailable) return
        if (isHotspotEnabled) tetheringManager.stopTethering(ConnectivityManager.TETHERING_WIFI)
        applyChannel()
        // The configuration is re-read after applyChannel so that the channel just written
        // survives the auto-shutdown change.
        val cfg = wifiManager.getSoftApConfiguration()
        val builder = SoftApConfiguration.Builder(cfg)
        builder.setAutoShutdownEnabled(false)
        wifiManager.setSoftApConfiguration(builder.build())
        tetheringManager.startTethering(ConnectivityManager.TETHERING_WIFI, context.mainExecutor, tetheringCallback)
    }

    override fun stopHotspot() {
        if (isHotspotEnabled) tetheringManager.stopTethering(ConnectivityManager.TETHERING_WIFI)
    }

    override fun setSsid(ssid: String) {
        val current = wifiManager.getSoftApConfiguration()
        // An unchanged SSID returns early, so a no-op call never restarts the AP.
        if (current.getSsid() == ssid) return
        applyWithRestart(SoftApTask(current, ssid, this, 1))
    }

    override fun setPassword(passphrase: String) {
        val current = wifiManager.getSoftApConfiguration()
        // Because of orEmpty, an open AP equals an empty request, so clearing the password of an
        // already open AP does nothing.
        if (current.getPassphrase().orEmpty() == passphrase) return
        applyWithRestart(SoftApTask(current, passphrase, this, 0))
    }

    /** 优先 2.4G 信道。 */
    override fun setMaxCompatibility(prefer: Boolean) {
        // Follows the same stop-then-apply pattern as applyWithRestart but calls applyChannel
        // directly. It returns early when the preference is unchanged.
        if (preferLowBand == prefer) return
        preferLowBand = prefer
        restartPending = isHotspotEnabled
        if (restartPending) tetheringManager.stopTethering(ConnectivityManager.TETHERING_WIFI)
        applyChannel()
    }

    companion object {
        @JvmStatic
        fun applySsid(cfg: SoftApConfiguration, ssid: String, controller: HotspotController) {
            // Builds from the passed configuration, so every field other than the SSID keeps its
            // value from cfg.
            val c = SoftApConfiguration.Builder(cfg)
            c.setSsid(ssid)
            controller.wifiManager.setSoftApConfiguration(c.build())
        }

        @JvmStatic
        fun applyPassphrase(cfg: SoftApConfiguration, passphrase: String, controller: HotspotController) {
            val c = SoftApConfiguration.Builder(cfg)
            // isBlank also matches whitespace-only input, so a passphrase of spaces produces an
            // open AP as well.
            if (passphrase.isBlank()) {
                // 空密码即开放热点
                c.setPassphrase(null, SoftApConfiguration.SECURITY_TYPE_OPEN)
            } else {
                // Any non-blank value becomes WPA2-PSK as given, without trimming.
                c.setPassphrase(passphrase, SoftApConfiguration.SECURITY_TYPE_WPA2_PSK)
            }
            controller.wifiManager.setSoftApConfiguration(c.build())
        }
    }
}
