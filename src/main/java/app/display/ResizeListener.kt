package app.display

/**
 * Receives the size a view was resized to.
 */
fun interface ResizeListener {
    /**
     * Gets the requested logical size, as ResizeReply passes it on.
     */
    fun onResized(width: Double, height: Double)
}
