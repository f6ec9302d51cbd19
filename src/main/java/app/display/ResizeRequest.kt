package app.display

/**
 * A resize of the view viewId to width by height logical pixels.
 */
data class ResizeRequest(val viewId: Int, val width: Double, val height: Double)
