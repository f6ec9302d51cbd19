package app.core

import E1.g_2
import E1.h_2

/**
 * Relays status and messages to the event channel. Messages are dropped while no listener is
 * attached.
 */
internal class Messenger : h_2 {
  var sink: g_2? = null

  fun sendStatus(viewId: Int, packageName: String, appStarted: Boolean, crashed: Boolean) {
    sink?.b(
        mapOf(
            "viewId" to viewId,
            "packageName" to packageName,
            "appStarted" to appStarted,
            "crashed" to crashed,
        ))
  }

  /**
   * Sends the map form of the message.
   */
  fun send(message: MapSerializable) {
    sink?.b(message.toMap())
  }

  override fun k(arguments: Any?, eventSink: g_2) {
    sink = eventSink
  }

  override fun l() {
    sink = null
  }
}
