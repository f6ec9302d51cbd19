/*
 * Turns activity-manager task-stack callbacks into display-content updates for
 * MultiDisplayLauncher. Each callback resolves the task's component and stack, then posts the
 * update with runOnUiThread, so launcher state and views change on the activity's UI thread. New
 * tasks are made force-resizeable and mapped to their display, and tasks moved to front update
 * their display's package. A visible task whose description changes may get its stack focused if
 * it was just launched on that display. A task being removed hands its display to another visible
 * stack; when no other stack remains on that display, the display's mapping is cleared.
 */
package app.device

import android.app.ActivityManager
import android.app.TaskStackListener
import android.content.ComponentName

class TaskStackWatcher(private val launcher: MultiDisplayLauncher) : TaskStackListener() {

    /**
     * Both helpers feed updateDisplayPackage, one passing a task id and the other a stack id as
     * taskId.
     */
    companion object {
    @JvmStatic fun notifyTaskChanged(launcher: MultiDisplayLauncher, runningTaskInfo: ActivityManager.RunningTaskInfo, componentName: ComponentName) {
        launcher.updateDisplayPackage(
            displayId = runningTaskInfo.displayId,
            packageName = componentName,
            taskId = runningTaskInfo.taskId,
        )
    }

    @JvmStatic fun notifyStackChanged(launcher: MultiDisplayLauncher, stackInfo: ActivityManager.StackInfo, componentName: ComponentName) {
        launcher.updateDisplayPackage(
            displayId = stackInfo.displayId,
            packageName = componentName,
            taskId = stackInfo.stackId,
        )
    }
    }

    private fun restoreFocus(launcher: MultiDisplayLauncher, taskInfo: ActivityManager.RunningTaskInfo, componentName: ComponentName, stackInfo: ActivityManager.StackInfo) {
        // The pending entry is consumed on the first visible description change for that display
        // even when the package differs, so a mismatching event discards it without focusing.
        val pkg = launcher.pendingLaunchPackages.remove(taskInfo.displayId) ?: return
        if (pkg == componentName.packageName) {
            launcher.activityTaskManager.setFocusedStack(stackInfo.stackId)
        }
    }

    /**
     * Maps the display to the package on top of the surviving stack.
     */
    private fun notifyTopActivity(launcher: MultiDisplayLauncher, stackInfo: ActivityManager.StackInfo, displayId: Int) {
        launcher.updateDisplayPackage(
            displayId,
            stackInfo.topActivity,
            stackInfo.stackId,
        )
    }

    override fun onTaskCreated(taskId: Int, componentName: ComponentName?) {
        super.onTaskCreated(taskId, componentName)
        val name = componentName ?: return
        // Tasks not found in any stack are ignored; found ones are made force-resizeable before
        // their display mapping is updated.
        val stackInfoForTask = launcher.findStackInfo(taskId) ?: return
        launcher.activityTaskManager.setTaskResizeable(
            taskId,
            4, /* RESIZE_MODE_FORCE_RESIZEABLE */
        )
        launcher.activity.runOnUiThread {
            notifyStackChanged(launcher, stackInfoForTask, name)
        }
    }

    override fun onTaskDescriptionChanged(taskInfo: ActivityManager.RunningTaskInfo?) {
        super.onTaskDescriptionChanged(taskInfo)
        val runningTaskInfo = taskInfo ?: return
        val taskId = runningTaskInfo.taskId
        // Takes the first non-null of top, base, original and real activity; if all are null the
        // event is ignored.
        val componentName = runningTaskInfo.topActivity
            ?: runningTaskInfo.baseActivity
            ?: runningTaskInfo.origActivity
            ?: runningTaskInfo.realActivity
            ?: return
        val stackInfo = launcher.findStackInfo(taskId) ?: return
        // Hidden stacks never take focus from a pending launch.
        if (stackInfo.visible) {
            launcher.activity.runOnUiThread {
                restoreFocus(launcher, runningTaskInfo, componentName, stackInfo)
            }
        }
    }

    override fun onTaskMovedToFront(taskInfo: ActivityManager.RunningTaskInfo?) {
        super.onTaskMovedToFront(taskInfo)
        val runningTaskInfo = taskInfo ?: return
        val componentName = runningTaskInfo.topActivity
            ?: runningTaskInfo.baseActivity
            ?: runningTaskInfo.origActivity
            ?: runningTaskInfo.realActivity
            ?: return
        launcher.activity.runOnUiThread {
            notifyTaskChanged(
                launcher,
                runningTaskInfo,
                componentName,
            )
        }
    }

    override fun onTaskRemovalStarted(taskInfo: ActivityManager.RunningTaskInfo?) {
        super.onTaskRemovalStarted(taskInfo)
        val runningTaskInfo = taskInfo ?: return
        val displayId = runningTaskInfo.displayId
        val stackId = runningTaskInfo.stackId
        var otherStackFound = false
        // Looks for another stack on the same display: the first visible one becomes the display's
        // package, while a hidden one only marks the display as still occupied and leaves its
        // mapping unchanged.
        for (stackInfo in launcher.activityManager.allStackInfos) {
            if (stackInfo.displayId == displayId && stackInfo.stackId != stackId) {
                if (stackInfo.visible) {
                    launcher.activity.runOnUiThread {
                        notifyTopActivity(launcher, stackInfo, displayId)
                    }
                    otherStackFound = true
                    break
                }
                otherStackFound = true
            }
        }
        if (!otherStackFound) {
            // No other stack is left on this display.
            launcher.activity.runOnUiThread {
                launcher.displayPackages.remove(displayId)
            }
        }
    }
}
