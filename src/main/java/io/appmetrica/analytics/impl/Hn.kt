package io.appmetrica.analytics.impl

import app.core.HotspotChannel

/**
 * Sends a hotspot state to a HotspotChannel's listener; HotspotCallback posts it to the UI thread.
 * Kind 1 serves the availability channel and kind 2 the enabled channel, both the same way.
 */
class Hn(private val channel: HotspotChannel, private val value: Boolean, val kind: Int) : Runnable {
    override fun run() {
        channel.sink?.send(value)
    }
}
