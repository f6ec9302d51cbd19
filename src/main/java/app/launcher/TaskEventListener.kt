/*
 * Turns system task stack events into AppHost updates. Each callback first drops events without a
 * usable component or stack, then hands the rest to the activity's UI thread through the companion
 * helpers or the runnables built here. Focus restoring reads and consumes AppHost's pending focus
 * packages, keyed by display id.
 */
package app.launcher

import android.app.ActivityManager.RunningTaskInfo
import android.app.ActivityManager.StackInfo
import android.app.TaskStackListener
import android.content.ComponentName
import app.core.TaskMovedRunnable
import app.task.MainThreadTask

class TaskEventListener(val activityHost: AppHost) :
    TaskStackListener() {
    override fun onTaskCreated(taskId: Int, componentName: ComponentName?) {
        super.onTaskCreated(taskId, componentName)
        if (componentName == null) {
            return
        }
        // Tasks with no stack info are ignored; setTaskResizeable with 4 runs on the calling
        // thread before the report is posted to the UI thread.
        val stackInfo = activityHost.findStackInfo(taskId) ?: return
        activityHost.getActivityTaskManager().setTaskResizeable(taskId, 4)
        activityHost.activity.runOnUiThread {
            reportStackChange(activityHost, taskId, componentName, stackInfo)
        }
    }

    override fun onTaskDescriptionChanged(taskInfo: RunningTaskInfo?) {
        super.onTaskDescriptionChanged(taskInfo)
        if (taskInfo == null) {
            return
        }
        val taskId = taskInfo.taskId
        // Falls back from top to base, original and real activity, and stops if all four are null.
        val componentName =
            taskInfo.topActivity ?: taskInfo.baseActivity ?: taskInfo.origActivity ?: taskInfo.realActivity ?: return
        val stackInfo = activityHost.findStackInfo(taskId) ?: return
        // Only tasks in a visible stack can restore focus.
        if (stackInfo.visible) {
            activityHost.activity.runOnUiThread {
                restoreFocusedStack(activityHost, taskInfo, componentName, stackInfo)
            }
        }
    }

    override fun onTaskMovedToFront(taskInfo: RunningTaskInfo?) {
        super.onTaskMovedToFront(taskInfo)
        if (taskInfo == null) {
            return
        }
        val componentName =
            taskInfo.topActivity ?: taskInfo.baseActivity ?: taskInfo.origActivity ?: taskInfo.realActivity ?: return
        // Posted as a TaskMovedRunnable with code 3 for the UI thread.
        activityHost.activity.runOnUiThread(
            TaskMovedRunnable(
                activityHost,
                taskInfo,
                componentName,
                3
            )
        )
    }

    /**
     * Looks for another stack on the same display. The first visible one with a top activity is
     * reported and the scan stops. If no other stack exists, a MainThreadTask with code 2 is
     * posted instead. Example: stacks 5 (being removed), 7 (hidden) and 9 (visible with a top
     * activity) on display 1 report stack 9. If other stacks exist but none is visible with a top
     * activity, nothing is posted.
     */
    override fun onTaskRemovalStarted(taskInfo: RunningTaskInfo?) {
        super.onTaskRemovalStarted(taskInfo)
        if (taskInfo == null) {
            return
        }
        val displayId = taskInfo.displayId
        val stackId = taskInfo.stackId
        var hasActiveStack = false
        loop@ for (info in activityHost.getActivityManager().allStackInfos) {
            if (info.displayId != displayId) {
                continue
            }
            if (info.stackId == stackId) {
                continue
            }
            hasActiveStack = true
            if (info.visible && info.topActivity != null) {
                activityHost.activity.runOnUiThread { reportTopActivity(activityHost, info, displayId) }
                break@loop
            }
        }
        if (!hasActiveStack) {
            activityHost.activity.runOnUiThread(MainThreadTask(displayId, 2, activityHost))
        }
    }

    companion object {
        /**
         * Takes the display from the task info itself.
         */
        fun reportTaskChange(a: AppHost, info: RunningTaskInfo, name: ComponentName) {
            a.onTaskChanged(info.taskId, name, info.displayId)
        }

        /**
         * Takes the display from the stack rather than the task.
         */
        fun reportStackChange(a: AppHost, taskId: Int, componentName: ComponentName, stackInfo: StackInfo) {
            a.onTaskChanged(taskId, componentName, stackInfo.displayId)
        }

        /**
         * The pending entry for the display is removed whether or not it matches. If the display
         * expected "a.b" and the task's component is in "a.b", that stack gets focus; any other
         * package leaves focus unchanged but still consumes the entry.
         */
        fun restoreFocusedStack(a: AppHost, taskInfo: RunningTaskInfo, componentName: ComponentName, stack: StackInfo) {
            val expectedPackage = a.getPendingFocusPackages().remove(taskInfo.displayId) ?: return
            if (expectedPackage == componentName.packageName) {
                a.getActivityTaskManager().setFocusedStack(stack.stackId)
            }
        }

        /**
         * Reports the stack's top activity using the stack id and the display passed by the
         * caller.
         */
        fun reportTopActivity(a: AppHost, info: StackInfo, displayId: Int) {
            a.onTaskChanged(info.stackId, info.topActivity, displayId)
        }
    }
}
