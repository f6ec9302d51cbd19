/*
 * Turns task-stack events into LauncherController updates. Created, description-changed and
 * moved-to-back events resolve a component and display, then post updateDisplayPackage with
 * runOnUiThread so the controller's maps are changed on the UI thread. Moved-to-front events
 * consume the display's pendingPackages entry and focus the task when its package matches. Removal
 * clears the display's record once no other root task remains on it. The companion helpers perform
 * the same update and focus steps for callers outside these callbacks.
 */
package app.garvemex

import android.app.ActivityManager.RunningTaskInfo
import android.app.ActivityTaskManager.RootTaskInfo
import android.app.TaskStackListener
import android.content.ComponentName

class TaskListener(private val launcher: LauncherController) : TaskStackListener() {
    companion object {
        @JvmStatic
        fun notifyTaskChanged(launcher: LauncherController, taskId: Int, component: ComponentName, info: RootTaskInfo) {
            launcher.updateDisplayPackage(taskId, component, info.displayId)
        }

        @JvmStatic
        fun notifyTaskInfo(launcher: LauncherController, task: RunningTaskInfo, component: ComponentName) {
            launcher.updateDisplayPackage(task.taskId, component, task.displayId)
        }

        /**
         * Focuses the task if it belongs to the package that was launched on its display.
         */
        @JvmStatic
        fun restoreFocus(launcher: LauncherController, task: RunningTaskInfo, component: ComponentName) {
            // The entry is removed even when the package differs, so each pending launch is
            // checked against one task only.
            val pendingPackage = launcher.pendingPackages.remove(task.displayId) ?: return
            if (pendingPackage == component.packageName) {
                launcher.activityTaskManager.setFocusedRootTask(task.taskId)
            }
        }
    }

    override fun onTaskCreated(taskId: Int, componentName: ComponentName?) {
        super.onTaskCreated(taskId, componentName)
        val component = componentName ?: return
        // Tasks not found under any root task are ignored and left unchanged.
        val info = launcher.findRootTaskById(taskId) ?: return
        // 4: force the task to be resizeable
        launcher.activityTaskManager.setTaskResizeable(
            taskId,
            4,
        )
        launcher.activity.runOnUiThread {
            launcher.updateDisplayPackage(taskId, component, info.displayId)
        }
    }

    override fun onTaskDescriptionChanged(info: RunningTaskInfo?) {
        super.onTaskDescriptionChanged(info)
        val runningTask = info ?: return
        val component = runningTask.topActivity ?: runningTask.baseActivity
        ?: runningTask.origActivity
        ?: runningTask.realActivity
        ?: return

        // Hidden tasks are ignored so a background description change does not take over the
        // display's record.
        if (!runningTask.isVisible) return
        launcher.activity.runOnUiThread {
            launcher.updateDisplayPackage(runningTask.taskId, component, runningTask.displayId)
        }
    }

    override fun onTaskMovedToBack(info: RunningTaskInfo?) {
        super.onTaskMovedToBack(info)
        val movedTask = info ?: return
        val displayId = movedTask.displayId
        // After a task goes to back, the first visible root task still on that display becomes the
        // recorded package; if none is visible, the record stays as it was.
        val fallbackTask = launcher.activityManager.allRootTaskInfos.firstOrNull { taskInfo ->
            taskInfo.displayId == displayId && taskInfo.visible
        } ?: return
        val component = fallbackTask.topActivity ?: fallbackTask.baseActivity
        ?: fallbackTask.origActivity
        ?: fallbackTask.realActivity
        ?: return
        launcher.activity.runOnUiThread {
            launcher.updateDisplayPackage(fallbackTask.taskId, component, fallbackTask.displayId)
        }
    }

    override fun onTaskMovedToFront(info: RunningTaskInfo?) {
        super.onTaskMovedToFront(info)
        val runningTask = info ?: return
        val component = runningTask.topActivity ?: runningTask.baseActivity
        ?: runningTask.origActivity
        ?: runningTask.realActivity
        ?: return
        launcher.activity.runOnUiThread {
            // Focus the task if it belongs to the package that was launched on this display.
            val pendingPackage = launcher.pendingPackages.remove(runningTask.displayId) ?: return@runOnUiThread

            if (pendingPackage == component.packageName) {
                launcher.activityTaskManager.setFocusedRootTask(runningTask.taskId)
            }
        }
    }

    override fun onTaskRemovalStarted(info: RunningTaskInfo?) {
        super.onTaskRemovalStarted(info)
        val removedTask = info ?: return
        val taskId = removedTask.taskId
        val displayId = removedTask.displayId
        // The record is cleared only when the removed task is the last root task on its display,
        // e.g. removing one of two tasks on display 3 keeps display 3's entry.
        val hasRemainingTasks = launcher.activityManager.allRootTaskInfos.any { taskInfo ->
            taskInfo.displayId == displayId && taskInfo.taskId != taskId
        }
        if (hasRemainingTasks) return
        launcher.activity.runOnUiThread {
            launcher.clearDisplay(displayId)
        }
    }
}
