/*
 * Forwards status maps and serializable messages to the event sink that onListen stores and
 * onCancel clears. While no listener is attached, every send is silently dropped.
 */
package app.core

class Messenger : ServiceCallback {
  var sink: EventSink? = null
  val events: EventSink? get() = sink

  fun sendStatus(viewId: Int, packageName: String, appStarted: Boolean, crashed: Boolean) {
    sink?.send(
        mapOf(
            "viewId" to viewId,
            "packageName" to packageName,
            "appStarted" to appStarted,
            "crashed" to crashed,
        ))
  }

  fun send(message: MapSerializable) {
    sink?.send(message.toMap())
  }

  override fun onListen(arguments: Any?, eventSink: EventSink) {
    sink = eventSink
  }

  override fun onCancel() {
    sink = null
  }
}
