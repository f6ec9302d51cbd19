package app.display

import app.core.HotspotCallback
import app.platform.PointerEvent

/**
 * The calls of the display-view channel.
 */
interface DisplayMethodHandler {
    fun createDisplay(request: VirtualDisplayViewCreationRequest, callback: HotspotCallback)

    fun removeDisplay(displayId: Int)

    fun sendTouchEvent(request: TouchRequest, listener: SurfaceHolderListener)

    fun onPointerEvent(pointerEvent: PointerEvent)
}
