package app.core

import android.os.Build
import app.garvemex.SoftApController
import app.launcher.BinaryMessenger
import app.launcher.TetheringController
import app.platform.TetheringControl
import com.example.car_launcher.MainActivity

/**
 * The hotspot manager: the SDK's TetheringControl and the HotspotAvailable and HotspotEnabled
 * channels that HotspotCallback kinds 0 and 1 send to. attach builds them once the engine's
 * messenger exists.
 */
class ChannelBinder(val kind: Int) {

    lateinit var control: TetheringControl
    lateinit var hotspotAvailableChannel: HotspotChannel
    lateinit var hotspotStatusChannel: HotspotChannel

    /**
     * Must run before any getter or setter: control and both channels are lateinit and throw until
     * assigned here.
     */
    fun attach(activity: MainActivity, messenger: BinaryMessenger) {
        // Same SDK mapping as MainActivity's windowHelper; 31 and 32 share one controller.
        control = when (Build.VERSION.SDK_INT) {
            29 -> TetheringController(activity)
            30 -> app.device.HotspotController(activity)
            31, 32 -> SoftApController(activity)
            else -> app.garvemex.control.HotspotController(activity)
        }
        // Kind 0 is the availability channel and kind 1 the enabled channel, the kinds
        // HotspotCallback sends to.
        hotspotAvailableChannel = HotspotChannel(activity, messenger, 0)
        hotspotStatusChannel = HotspotChannel(activity, messenger, 1)
    }

    fun getSsid(): String = control.ssid

    fun getPassword(): String = control.password

    fun setSsid(ssid: String) = control.setSsid(ssid)

    fun setPassword(password: String) = control.setPassword(password)

    fun isHotspotEnabled(): Boolean = control.isHotspotEnabled

    fun isHotspotAvailable(): Boolean = control.isHotspotAvailable

    fun setMaxCompatibility(enabled: Boolean) = control.setMaxCompatibility(enabled)

    fun setHotspotEnabled(enabled: Boolean) {
        if (enabled) control.startHotspot() else control.stopHotspot()
    }
}
