/*
 * Exposes the system 12/24-hour clock setting. The init block binds an event channel to this
 * object, is24Hour and set24Hour read and write the setting, and every received broadcast pushes
 * the current value to the listening sink, if there is one.
 */
package app.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Settings

import io.flutter.plugin.common.EventChannel

import com.example.car_launcher.MainActivity

import app.launcher.BinaryMessenger

class Time24Receiver(
    val activity: MainActivity,
    binaryMessenger: BinaryMessenger,
) : BroadcastReceiver(), ServiceCallback {
  private var sink: EventSink? = null

  init {
    EventChannel(
            binaryMessenger, "com.example.car_launcher/Time24")
        .setStreamHandler(this)
  }

  /**
   * Only the exact string "24" counts; "12", any other value or an unset setting gives false.
   */
  fun is24Hour(): Boolean =
      Settings.System.getString(activity.contentResolver, Settings.System.TIME_12_24) == "24"

  fun set24Hour(value: Boolean) {
    Settings.System.putString(
        activity.contentResolver, Settings.System.TIME_12_24, if (value) "24" else "12")
  }

  override fun onListen(arguments: Any?, eventSink: EventSink) {
    sink = eventSink
  }

  override fun onCancel() {
    sink = null
  }

  override fun onReceive(context: Context?, intent: Intent?) {
    sink?.send(is24Hour())
  }
}
