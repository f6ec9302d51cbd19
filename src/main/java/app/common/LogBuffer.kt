package app.common

/**
 * The finish action of a startMonitor logcat run (kind 1): the reply was sent at the start, so
 * nothing is left to do when the process ends.
 */
class LogBuffer(val kind: Int) : () -> Any? {
    override fun invoke(): Any? = Unit
}
