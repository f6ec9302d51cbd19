package app.intents

import android.content.Intent

/**
 * Prepares a launcher intent before it is sent from a PendingIntent onto a display.
 */
object LaunchIntents {
    fun prepare(intent: Intent) {
        // With NEW_TASK, an existing task of the app is brought forward instead of duplicated.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
    }
}
