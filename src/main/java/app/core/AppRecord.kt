package app.core

/**
 * Immutable snapshot of one app's state. Label and icon bytes may be null.
 */
class AppRecord(
    val userId: Int,
    val status: SessionEvent,
    val packageName: String,
    val label: CharSequence?,
    val iconBytes: ByteArray?,
    val scale: Float,
    val metadata: AppMetadata
)
