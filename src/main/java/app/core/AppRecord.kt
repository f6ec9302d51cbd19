/*
 * Immutable record of one installer session event with its progress and status.
 */
package app.core

class AppRecord(
    val sessionId: Int,
    val eventType: SessionEvent,
    val packageName: String,
    val label: CharSequence?,
    val iconBytes: ByteArray?,
    val progress: Float,
    val status: InstallStatus
)
