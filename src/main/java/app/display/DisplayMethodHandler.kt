package app.display

import app.core.HotspotCallback
import app.platform.PointerEvent

/**
 * The calls of the display-view channel.
 */
interface DisplayMethodHandler {
    /**
     * The callback's value answers the create call on the Dart side.
     */
    fun createDisplay(request: VirtualDisplayViewCreationRequest, callback: HotspotCallback)

    fun removeDisplay(displayId: Int)

    fun resize(request: ResizeRequest, listener: ResizeListener)

    fun onPointerEvent(pointerEvent: PointerEvent)
}
