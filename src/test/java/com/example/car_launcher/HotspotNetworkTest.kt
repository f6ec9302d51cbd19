package com.example.car_launcher

import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.wifi.SoftApConfiguration
import android.net.wifi.WifiManager
import android.os.Looper
import android.telephony.TelephonyManager
import android.util.Log
import device.Radios
import device.ShadowTetheringManager
import io.flutter.plugin.common.JSONMethodCodec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTelephonyManager

@Suppress("DEPRECATION") // SoftApConfiguration.ssid/channel/band: what the API 30-33 controllers write
@RunWith(RobolectricTestRunner::class)
class HotspotNetworkTest {
    private lateinit var flutter: FlutterSide
    /**
     * Fetched through the current activity on each use.
     */
    private val wifi get() = flutter.activity.getSystemService(WifiManager::class.java)!!
    private val config: SoftApConfiguration get() = wifi.softApConfiguration

    @Before
    fun start() {
        flutter = FlutterSide.start()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun credentials(ssid: String, password: String) =
        flutter.call("updateHotspotCredentials", mapOf("credentials" to mapOf("ssid" to ssid, "password" to password)))

    /** Runs the main looper until [done] holds: the logcat process answers from its own thread. */
    private fun waitFor(done: () -> Boolean) {
        // Ten-second wall-clock limit. Each pass sleeps 50 ms and then runs what the logcat thread
        // posted.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(50)
            idle()
        }
    }

    /** A Logcat channel call whose reply may come later. */
    private fun logcat(method: String, options: String): Any? {
        val codec = JSONMethodCodec.INSTANCE
        var reply: List<*>? = null
        // Dispatched directly so the wait is waitFor's ten seconds, twice the limit in call.
        flutter.activity.flutterEngine.dartExecutor.dispatch(
            "com.example.car_launcher/Logcat", codec.encodeMethodCall(method, mapOf("options" to options))
        ) { reply = codec.decodeMessage(it) as List<*> }
        waitFor { reply != null }
        // Element 0 of a one-element success envelope. An error reply would give its code here
        // instead.
        return reply!![0]
    }

    /**
     * Counts events on the channel that contain the text, so each logged line must be unique to
     * its test.
     */
    private fun lines(channel: String, text: String) = flutter.events(channel).count { (it as String).contains(text) }

    // One test per job.

    @Test
    fun getHotspotCredentials() {
        // With nothing configured, the credentials read back as CarCarAP and an empty password.
        assertEquals(mapOf("ssid" to "CarCarAP", "password" to ""), flutter.call("getHotspotCredentials").value)
        wifi.setSoftApConfiguration(SoftApConfiguration.Builder().setSsid("Car")
            .setPassphrase("secret12", SoftApConfiguration.SECURITY_TYPE_WPA2_PSK).build())
        assertEquals(mapOf("ssid" to "Car", "password" to "secret12"), flutter.call("getHotspotCredentials").value)
    }

    @Test
    fun updateHotspotCredentials() {
        assertEquals(Reply(null), credentials("Car", "secret12"))
        assertEquals("Car", config.ssid)
        assertEquals("secret12", config.passphrase)
        // A non-blank password is stored as WPA2-PSK.
        assertEquals(SoftApConfiguration.SECURITY_TYPE_WPA2_PSK, config.securityType)
    }

    @Test
    fun setAndGetHotspotEnabled() {
        assertEquals(Reply(false), flutter.call("getHotspotEnabled"))
        assertEquals(Reply(null), flutter.call("setHotspotEnabled", mapOf("enabled" to true)))
        assertEquals(Reply(true), flutter.call("getHotspotEnabled"))
        // Turning the hotspot on leaves auto shutdown disabled.
        assertFalse(config.isAutoShutdownEnabled)
        flutter.call("setHotspotEnabled", mapOf("enabled" to false))
        assertEquals(Reply(false), flutter.call("getHotspotEnabled"))
    }

    @Test
    fun hotspotAvailable() {
        assertEquals(Reply(true), flutter.call("hotspotAvailable"))
    }

    @Test
    fun setHotspotMaxCompatibility() {
        shadowOf(wifi).setIs5GHzBandSupported(true)
        flutter.call("setHotspotMaxCompatibility", mapOf("maxCompatibility" to true))
        // maxCompatibility true pins channel 1 on 2.4 GHz. False moves to channel 36 on 5 GHz when
        // 5 GHz is supported.
        assertEquals(1, config.channel)
        assertEquals(SoftApConfiguration.BAND_2GHZ, config.band)
        flutter.call("setHotspotMaxCompatibility", mapOf("maxCompatibility" to false))
        assertEquals(36, config.channel)
        assertEquals(SoftApConfiguration.BAND_5GHZ, config.band)
    }

    @Test
    fun hotspotEvents() {
        // Both channels report their current value once at start.
        assertEquals(listOf(true), flutter.events("HotspotAvailable"))
        assertEquals(listOf(false), flutter.events("HotspotEnabled"))
        Radios.setSim(false)
        idle()
        // Removing the SIM sends availability false.
        assertEquals(listOf(true, false), flutter.events("HotspotAvailable"))
        Radios.setSim(true)
        flutter.call("setHotspotEnabled", mapOf("enabled" to true))
        assertEquals(listOf(true, false, true), flutter.events("HotspotAvailable"))
        // ENABLING, ENABLED, then the tethering start result.
        assertEquals(listOf(false, true, true, true), flutter.events("HotspotEnabled"))
    }

    @Test
    fun networkEvents() {
        val events = flutter.events("Network")
        assertEquals(listOf(mapOf("type" to 2, "level" to 0, "subtype" to 0)), events)
        Radios.connectWifi(5180)
        idle()
        // Connecting with 5180 gives level 3 and subtype 6. signalRules shows 2437 giving 5 and
        // 5900 giving 0.
        assertEquals(mapOf("type" to 1, "level" to 3, "subtype" to 6), events[1])
        flutter.activity.sendBroadcast(Intent(WifiManager.RSSI_CHANGED_ACTION))
        flutter.call("toggleWifi")
        shadowOf(flutter.activity.getSystemService(TelephonyManager::class.java))
            .setTelephonyDisplayInfo(ShadowTelephonyManager.createTelephonyDisplayInfo(13, 0))
        idle()
        // The RSSI broadcast, the toggle and the display-info change bring the list to five
        // entries.
        assertEquals(5, events.size)
    }

    @Test
    fun toggleWifi() {
        val on = wifi.isWifiEnabled
        // toggleWifi answers with the new state.
        assertEquals(Reply(!on), flutter.call("toggleWifi"))
        assertEquals(!on, wifi.isWifiEnabled)
        assertEquals(Reply(on), flutter.call("toggleWifi"))
    }

    @Test
    fun logcatDump() {
        assertEquals(true, logcat("dump", "-d"))
        // The reply is true, and the output arrives as events on LogcatDump, including the command
        // it ran.
        assertTrue(lines("LogcatDump", "running command: logcat -d") > 0)
    }

    @Test
    fun logcatStartAndStopMonitor() {
        assertEquals(true, logcat("startMonitor", ""))
        Log.i("HotspotNetworkTest", "while monitored")
        waitFor { lines("LogcatMonitor", "while monitored") == 1 }
        assertEquals(true, logcat("stopMonitor", ""))
        Log.i("HotspotNetworkTest", "after stop")
        // The pause gives a still-running monitor time to deliver. The zero count below therefore
        // shows it stopped rather than lagging.
        Thread.sleep(1500)
        idle()
        assertEquals(0, lines("LogcatMonitor", "after stop"))
    }

    // The rules the jobs rest on.

    @Test
    fun credentialRules() {
        // A blank password makes an open network.
        credentials("Car", "secret12")
        // A whitespace-only password counts as blank.
        credentials("Car", "  ")
        assertEquals(SoftApConfiguration.SECURITY_TYPE_OPEN, config.securityType)
        assertEquals(mapOf("ssid" to "Car", "password" to ""), flutter.call("getHotspotCredentials").value)
        // A running hotspot is stopped and restarted on the disabled broadcast, with both changes.
        flutter.call("setHotspotEnabled", mapOf("enabled" to true))
        val enabled = flutter.events("HotspotEnabled")
        val before = enabled.size
        credentials("Van", "secret34")
        // Four events, the same sequence as enabling: the update goes through a stop and a
        // restart.
        assertEquals(listOf(false, true, true, true), enabled.drop(before))
        assertEquals(Reply(true), flutter.call("getHotspotEnabled"))
        assertEquals(mapOf("ssid" to "Van", "password" to "secret34"), flutter.call("getHotspotCredentials").value)
        // Unchanged values change nothing: the hotspot is not restarted.
        credentials("Van", "secret34")
        flutter.call("setHotspotMaxCompatibility", mapOf("maxCompatibility" to false))
        // No events follow the two unchanged settings.
        assertEquals(before + 4, enabled.size)
    }

    @Test
    fun bandRules() {
        // maxCompatibility is applied only when the hotspot is turned on.
        flutter.call("setHotspotEnabled", mapOf("enabled" to false, "maxCompatibility" to true))
        // Channel 0 shows that the maxCompatibility sent with enabled false was not applied.
        assertEquals(0, config.channel)
        flutter.call("setHotspotEnabled", mapOf("enabled" to true, "maxCompatibility" to true))
        assertEquals(1, config.channel)
        // Without 5 GHz support the hotspot stays on 2.4 GHz; a change restarts a running hotspot.
        shadowOf(wifi).setIs5GHzBandSupported(false)
        val enabled = flutter.events("HotspotEnabled")
        val before = enabled.size
        flutter.call("setHotspotMaxCompatibility", mapOf("maxCompatibility" to false))
        // Without 5 GHz support, maxCompatibility false still keeps the 2.4 GHz band.
        assertEquals(SoftApConfiguration.BAND_2GHZ, config.band)
        assertEquals(listOf(false, true, true, true), enabled.drop(before))
    }

    @Test
    fun availabilityRules() {
        // No SIM: unavailable, and the hotspot is not started.
        Radios.setSim(false)
        assertEquals(Reply(false), flutter.call("hotspotAvailable"))
        flutter.call("setHotspotEnabled", mapOf("enabled" to true))
        // The enable request is refused while the hotspot is unavailable.
        assertEquals(Reply(false), flutter.call("getHotspotEnabled"))
        // No tethering support: unavailable too.
        Radios.setSim(true)
        ShadowTetheringManager.supported = false
        assertEquals(Reply(false), flutter.call("hotspotAvailable"))
    }

    @Test
    fun signalRules() {
        // Read straight from the monitor, with no event round trip.
        val monitor = flutter.activity.connManager.monitor
        Radios.connectWifi(2437)
        assertEquals(mapOf("type" to 1, "level" to 3, "subtype" to 5), monitor.getSignalInfo())
        Radios.connectWifi(5900)
        assertEquals(mapOf("type" to 1, "level" to 3, "subtype" to 0), monitor.getSignalInfo())
        // Cellular: the subtype follows the data network type (LTE = 3), read only with permission.
        val connectivity = flutter.activity.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setActiveNetworkInfo(connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE))
        shadowOf(flutter.activity.getSystemService(TelephonyManager::class.java))
            .setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE)
        // Without READ_PHONE_STATE the data network type is not read, so the subtype stays 0.
        assertEquals(mapOf("type" to 2, "level" to 0, "subtype" to 0), monitor.getSignalInfo())
        shadowOf(flutter.activity.application).grantPermissions("android.permission.READ_PHONE_STATE")
        assertEquals(mapOf("type" to 2, "level" to 0, "subtype" to 3), monitor.getSignalInfo())
        shadowOf(connectivity).setActiveNetworkInfo(null)
        // No active network reports type 0.
        assertEquals(mapOf("type" to 0, "level" to 0, "subtype" to 0), monitor.getSignalInfo())
    }

    @Test
    fun toggleWifiRules() {
        shadowOf(wifi).setWifiModifiable(false)
        // With Wi-Fi not modifiable, the toggle answers null instead of a state.
        assertEquals(Reply(null), flutter.call("toggleWifi"))
        shadowOf(flutter.activity.packageManager).setSystemFeature(PackageManager.FEATURE_WIFI, false)
        shadowOf(wifi).setWifiModifiable(true)
        // Without the Wi-Fi feature, the reply is null as well.
        assertEquals(Reply(null), flutter.call("toggleWifi"))
    }

    @Test
    fun stoppedActivitySendsNoHotspotOrNetworkEvents() {
        flutter.controller.pause().stop()
        flutter.call("setHotspotEnabled", mapOf("enabled" to true))
        flutter.activity.sendBroadcast(Intent(WifiManager.RSSI_CHANGED_ACTION))
        Radios.setSim(false)
        idle()
        // While stopped, no hotspot or network events are sent, even for the enable request and
        // the SIM change.
        assertEquals(listOf(false), flutter.events("HotspotEnabled"))
        assertEquals(listOf(true), flutter.events("HotspotAvailable"))
        assertEquals(1, flutter.events("Network").size)
        // Started again, everything is registered again and reports the current state.
        flutter.controller.start()
        idle()
        // On start, the hotspot enabled while stopped is reported as true and the SIM removal as
        // availability false.
        assertEquals(listOf(false, true), flutter.events("HotspotEnabled"))
        assertEquals(false, flutter.events("HotspotAvailable").last())
        // A fresh network report on start makes two.
        assertEquals(2, flutter.events("Network").size)
    }

    @Test
    fun logcatRules() {
        assertEquals(true, logcat("startMonitor", ""))
        // A second startMonitor also replies true.
        assertEquals(true, logcat("startMonitor", ""))
        Log.i("HotspotNetworkTest", "one line")
        waitFor { lines("LogcatMonitor", "one line") > 0 }
        // The pause gives a duplicate line from a second process time to arrive before counting.
        Thread.sleep(500)
        idle()
        // The second start replaced the first process: each line arrives once.
        assertEquals(1, lines("LogcatMonitor", "one line"))
        logcat("stopMonitor", "")
        // Methods the Logcat channel does not handle answer notImplemented.
        assertTrue(flutter.call("clear", channel = "com.example.car_launcher/Logcat").notImplemented)
    }
}
