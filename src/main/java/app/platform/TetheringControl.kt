package app.platform

import app.core.HotspotCallback

/**
 * The Wi-Fi hotspot of one SDK family (29 TetheringController, 30 app.device.HotspotController,
 * 31/32 SoftApController, 33 app.garvemex.control.HotspotController). The state callback hears
 * whether a hotspot can be started, the config callback whether the access point is on.
 */
interface TetheringControl {
    val ssid: String
    val password: String
    val isHotspotEnabled: Boolean
    val isHotspotAvailable: Boolean

    /**
     * ChannelBinder switches the hotspot only through startHotspot and stopHotspot, not these.
     */
    fun start()

    fun stop()

    fun setStateCallback(callback: HotspotCallback?)

    fun setConfigCallback(callback: HotspotCallback?)

    fun setSsid(ssid: String)

    fun setPassword(password: String)

    fun startHotspot()

    fun stopHotspot()

    fun setMaxCompatibility(enabled: Boolean)
}
