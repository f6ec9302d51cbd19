package app.display

/**
 * Posted after a resize: tells the listener the size of the request.
 */
class ResizeReply(private val listener: ResizeListener, private val request: ResizeRequest) : Runnable {
    override fun run() {
        // Echoes the requested size back, not a measured one.
        listener.onResized(request.width, request.height)
    }
}
