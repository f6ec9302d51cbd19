package app.core

import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import android.util.Log
import androidx.core.content.ContextCompat
import app.bridge.StateBridge
import invocation.PlatformCall
import plugin.CallHandler
import app.launcher.MainThreadReceiver
import app.launcher.MainThreadRelayReceiver
import app.launcher.NetworkStateCallback
import app.capture.CaptureTask
import compat.ConnectivityMonitor
import response.CallResult
import com.example.car_launcher.MainActivity
import java.io.IOException

// The no-argument form drives logcat monitoring; the activity form tracks network state.
// Both forms share the same fields for their own purposes.
class NetworkStateMonitor : CallHandler, ConnectivityMonitor {

    /**
     * A main-thread Handler in the no-argument form and the activity otherwise; every method that
     * casts it to MainActivity works only in the activity form.
     */
    @JvmField val host: Any
    /**
     * Holds the monitor logcat Process in the no-argument form and the start listener in the
     * activity form.
     */
    @JvmField var sink: Any? = null
    /**
     * Holds the dump logcat Process in the no-argument form and the RSSI receiver in the activity
     * form.
     */
    private var rssiReceiver: Any? = null

    internal val wifiStateReceiver: Any
    internal val networkCallback: Any

    constructor() {
        host = Handler(Looper.getMainLooper())
        wifiStateReceiver = StateBridge(this)
        networkCallback = StateBridge(this)
    }

    constructor(activity: MainActivity) {
        host = activity
        rssiReceiver = MainThreadReceiver(this)
        wifiStateReceiver = MainThreadRelayReceiver(this)
        networkCallback = NetworkStateCallback(this)
    }

    fun getActivity(): Context {
        return host as MainActivity
    }

    override fun onMethodCall(call: PlatformCall, result: CallResult) {
        // A missing or empty "options" becomes "", so the command is a bare "logcat".
        val options = (call.argument("options") as String?).takeUnless { it.isNullOrEmpty() } ?: ""
        when (call.method as String?) {
            "dump" -> {
                (rssiReceiver as Process?)?.destroyForcibly()
                // Replaces any running dump. The result is answered later by DumpFinishAction, not
                // here.
                rssiReceiver = startLogcat(options, false, DumpFinishAction(result), LogLineForwarder(this, 1))
                return
            }
            "startMonitor" -> {
                (rssiReceiver as Process?)?.destroyForcibly()
                // Kills both a dump and an earlier monitor, so at most one logcat process is left
                // running.
                rssiReceiver = null
                (sink as Process?)?.destroyForcibly()
                sink = null
                sink = startLogcat(options, true, MonitorFinishAction(), LogLineForwarder(this, 0))
                result.success(true)
                return
            }
            "stopMonitor" -> {
                (sink as Process?)?.destroyForcibly()
                sink = null
                result.success(true)
                return
            }
            else -> {
                result.notImplemented()
                return
            }
        }
    }

    override fun start(listener: (Context, HashMap<String, Int>) -> Unit) {
        // The listener gets one snapshot at the end of start and is dropped by stop.
        sink = listener
        val wifiChangeFilter = IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION)
        val context = host as MainActivity
        // Receivers are registered only here, so stop must not run before start;
        // unregisterReceiver throws for a receiver that is not registered.
        context.registerReceiver(wifiStateReceiver as MainThreadRelayReceiver, wifiChangeFilter)
        val filter2 = IntentFilter(WifiManager.RSSI_CHANGED_ACTION)
        context.registerReceiver(rssiReceiver as MainThreadReceiver, filter2)
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager.registerDefaultNetworkCallback(networkCallback as NetworkStateCallback)
        (sink as ((Context, HashMap<String, Int>) -> Unit)?)?.invoke(context, getSignalInfo())
    }

    override fun stop() {
        val context = host as MainActivity
        context.unregisterReceiver(wifiStateReceiver as MainThreadRelayReceiver)
        context.unregisterReceiver(rssiReceiver as MainThreadReceiver)
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(networkCallback as NetworkStateCallback)
        sink = null
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun startLogcat(args: String, isCvs: Boolean, onDone: () -> Any?, onLine: (String) -> Unit): Process {
            // exec(String) splits on whitespace, so options "-d -v time" run as "logcat -d -v
            // time".
            val sb = "logcat $args"
            Log.d("LogcatMonitor", "running command: $sb")
            val process = Runtime.getRuntime().exec(sb)
            // Each process gets its own reader thread. The Process is returned so the caller can
            // kill it.
            Thread(CaptureTask(process, isCvs, onLine, sb, onDone)).start()
            return process
        }
    }

    override fun getSignalInfo(): HashMap<String, Int> {
        val context = host as MainActivity
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetwork
        // Type 0 is none or other, 1 is Wi-Fi and 2 is cellular. Cellular is tested first, so a
        // network with both transports reports 2.
        var networkType = 0
        val networkCapabilities = if (activeNetwork != null) connectivityManager.getNetworkCapabilities(activeNetwork) else null
        if (activeNetwork != null && networkCapabilities != null) {
            networkType = when {
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> 2
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> 1
                else -> 0
            }
        }
        val result = HashMap<String, Int>()
        result["type"] = networkType
        val level = when {
            networkType == 2 -> {
                val signalStrength = (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).signalStrength
                // Level 0 when no signal strength is available.
                signalStrength?.level ?: 0
            }
            networkType == 1 -> {
                val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
                // Four levels, so the result is 0 to 3.
                WifiManager.calculateSignalLevel(wifiManager.connectionInfo.rssi, 4)
            }
            else -> 0
        }
        result["level"] = level
        val subtype = when {
            networkType == 2 -> {
                val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                // Reading dataNetworkType needs READ_PHONE_STATE. Without it the subtype is 0.
                if (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                    // Groups TelephonyManager network type codes into buckets 1 to 4. Any code not
                    // listed gives 0.
                    when (telephonyManager.dataNetworkType) {
                        1, 2, 4, 7, 11, 16 -> 1
                        3, 5, 6, 8, 9, 10, 12, 14, 15, 17 -> 2
                        13, 18, 19 -> 3
                        20 -> 4
                        else -> 0
                    }
                } else {
                    0
                }
            }
            networkType == 1 -> {
                val frequency = (context.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo.frequency
                when {
                    // Frequencies are in MHz. For example, 2437 gives 5 and 5180 gives 6; any
                    // other band gives 0.
                    frequency in 2401..2499 -> 5
                    frequency in 4901..5899 -> 6
                    else -> 0
                }
            }
            else -> 0
        }
        result["subtype"] = subtype
        return result
    }
}
