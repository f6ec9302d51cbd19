package app.core

/**
 * Sends a hotspot state to a HotspotChannel's listener; HotspotCallback posts it to the UI thread.
 */
class HotspotStateEvent(private val channel: HotspotChannel, private val value: Boolean) : Runnable {
    override fun run() {
        // With no listener, or after cancel, the state is dropped, not queued.
        channel.sink?.send(value)
    }
}
