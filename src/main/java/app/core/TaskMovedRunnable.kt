package app.core

import android.app.ActivityManager.RunningTaskInfo
import android.app.ActivityTaskManager.RootTaskInfo
import android.content.ComponentName
import app.garvemex.control.LauncherDisplayManager
import app.garvemex.control.TaskStackWatcher
import app.launcher.AppHost
import app.launcher.TaskEventListener

/**
 * A task change posted to the main thread: kind 3 reports a task moved to front on API 29, kind 6
 * the root task left in front on API 33.
 */
class TaskMovedRunnable(
    private val owner: Any, private val info: Any, private val component: ComponentName, private val kind: Int
) : Runnable {
    override fun run() {
        // Any kind other than 3 is handled as kind 6; owner and info must match the kind, or the
        // casts throw.
        when (kind) {
            3 -> TaskEventListener.reportTaskChange(owner as AppHost, info as RunningTaskInfo, component)
            else -> TaskStackWatcher.updateRootTaskDisplayById(owner as LauncherDisplayManager, info as RootTaskInfo, component)
        }
    }
}
