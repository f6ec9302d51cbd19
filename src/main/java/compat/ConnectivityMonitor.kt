package compat

import android.content.Context

/**
 * The network and signal monitor of one SDK family (NetworkStateMonitor on 29, ServiceHost modes
 * 2-4 on 30-33). While started it hands the callback {type, level, subtype} on each change.
 */
interface ConnectivityMonitor {
    /**
     * The callback runs on each change until stop().
     */
    fun start(callback: (Context, HashMap<String, Int>) -> Unit)

    fun stop()

    /**
     * Each map has the keys type, level and subtype.
     */
    fun getSignalInfo(): HashMap<String, Int>
}
