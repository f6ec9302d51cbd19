package app.display

/**
 * A resize of the view displayId (its view id) to x by y logical pixels.
 */
data class TouchRequest(val displayId: Int, val x: Double, val y: Double)
