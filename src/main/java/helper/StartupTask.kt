package helper

import android.app.Activity

/**
 * The splash screen install used from SDK 31 on. The system draws that splash screen itself, so
 * only the move to the post-splash theme is left, as in ConfigUpdateTask kind 0.
 */
class StartupTask(activity: Activity) : ConfigUpdateTask(activity, 0)
