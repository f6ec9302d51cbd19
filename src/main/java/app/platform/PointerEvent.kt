package app.platform

/**
 * A touch on a display view, as the Dart side sends it; motionEventId is the id of the original
 * MotionEvent in the engine's motion-event tracker.
 */
data class PointerEvent(
    val displayId: Int,
    val downTime: Number,
    val eventTime: Number,
    val action: Int,
    val pointerCount: Int,
    val rawPointerPropertiesList: Any,
    val rawPointerCoords: Any,
    val metaState: Int,
    val buttonState: Int,
    val xPrecision: Float,
    val yPrecision: Float,
    val deviceId: Int,
    val edgeFlags: Int,
    val source: Int,
    val flags: Int,
    val motionEventId: Long,
) {
    companion object {
        /**
         * Positions must match the Dart side's 16-element list. A shorter list or a wrong element
         * type throws.
         */
        fun from(args: List<Any>): PointerEvent {
            // The times stay Number because the codec may send small values as Int and large ones
            // as Long.
            return PointerEvent(
                displayId = args[0] as Int,
                downTime = args[1] as Number,
                eventTime = args[2] as Number,
                action = args[3] as Int,
                pointerCount = args[4] as Int,
                rawPointerPropertiesList = args[5],
                rawPointerCoords = args[6],
                metaState = args[7] as Int,
                buttonState = args[8] as Int,
                xPrecision = (args[9] as Number).toFloat(),
                yPrecision = (args[10] as Number).toFloat(),
                deviceId = args[11] as Int,
                edgeFlags = args[12] as Int,
                source = args[13] as Int,
                flags = args[14] as Int,
                motionEventId = (args[15] as Number).toLong(),
            )
        }
    }
}
