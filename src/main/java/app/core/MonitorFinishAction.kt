package app.core

/**
 * The finish action of a startMonitor logcat run: the reply was sent at the start, so
 * nothing is left to do when the process ends.
 */
class MonitorFinishAction : () -> Any? {
    /**
     * Replying here would answer the startMonitor call a second time.
     */
    override fun invoke(): Any? = Unit
}
