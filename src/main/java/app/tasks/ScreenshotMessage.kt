package app.tasks

import app.display.SurfaceHolderListener
import app.display.TouchRequest

/**
 * Posted after a resize (kind 8): tells the listener the size of the request.
 */
class ScreenshotMessage(
    private val kind: Int, private val listener: SurfaceHolderListener, private val request: TouchRequest
) : Runnable {
    override fun run() {
        listener.onResized(request.x, request.y)
    }
}
