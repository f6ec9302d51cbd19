package app.core

/**
 * Immutable snapshot of one app's state. Label and icon bytes may be null.
 */
class AppRecord(
    val userId: Int,
    val eventType: SessionEvent,
    val packageName: String,
    val label: CharSequence?,
    val iconBytes: ByteArray?,
    val scale: Float,
    val status: InstallStatus
)
