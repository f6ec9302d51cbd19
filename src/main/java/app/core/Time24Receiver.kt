package app.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Settings

import app.signal.ChannelBinder

import com.example.car_launcher.MainActivity

import E1.g_2
import E1.h_2

import app.launcher.b_2

/**
 * Pushes the 24-hour setting to the channel on every broadcast it receives.
 */
internal class Time24Receiver(
    private val activity: MainActivity,
    binaryMessenger: b_2,
) : BroadcastReceiver(), h_2 {
  private var sink: g_2? = null

  init {
    ChannelBinder(
            messenger = binaryMessenger, name = "com.example.car_launcher/Time24")
        .bind(this)
  }

  /**
   * Any value other than "24", including an unset one, reads as 12-hour.
   */
  fun is24Hour(): Boolean =
      Settings.System.getString(activity.contentResolver, Settings.System.TIME_12_24) == "24"

  /**
   * Writing Settings.System needs the WRITE_SETTINGS grant; otherwise putString throws
   * SecurityException.
   */
  fun set24Hour(value: Boolean) {
    Settings.System.putString(
        activity.contentResolver, Settings.System.TIME_12_24, if (value) "24" else "12")
  }

  override fun k(arguments: Any?, eventSink: g_2) {
    sink = eventSink
  }

  override fun l() {
    sink = null
  }

  override fun onReceive(context: Context?, intent: Intent?) {
    // Updates are dropped while no listener is attached.
    sink?.b(is24Hour())
  }
}
