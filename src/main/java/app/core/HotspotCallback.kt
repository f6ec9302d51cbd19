/*
 * Routes a callback value by kind. Kinds 0 and 1 take a Boolean and post a HotspotStateEvent, on
 * the UI thread of the channel's activity, to the ChannelBinder's availability or status channel.
 * Any other kind passes the value, cast to Int, to target as a function.
 */
package app.core

class HotspotCallback(private val kind: Int, private val target: Any) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                val enabled = value as Boolean
                val channel = (target as ChannelBinder).hotspotAvailableChannel
                channel.activity.runOnUiThread(HotspotStateEvent(channel, enabled))
            }
            1 -> {
                val enabled = value as Boolean
                val channel = (target as ChannelBinder).hotspotStatusChannel
                channel.activity.runOnUiThread(HotspotStateEvent(channel, enabled))
            }
            else -> {
                target as (Any?) -> Unit
                target.invoke(value as Int)
            }
        }
        return Unit
    }
}
