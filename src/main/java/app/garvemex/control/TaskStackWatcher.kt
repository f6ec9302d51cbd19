/*
 * Receives task-stack callbacks from the activity manager and forwards display/package updates to
 * the main thread, through runnables posted on the activity's handler or through runOnUiThread.
 * Each callback resolves a component from the first non-null of top, base, original and real
 * activity, and drops the event when none is set. Root-task lookups run inside the callback before
 * posting, so the posted work carries values found at that moment. The companion functions take
 * the LauncherDisplayManager explicitly. Three of them adapt different task-info shapes to
 * updateDisplayPackage, and focusTaskForPackage consumes pendingPackages.
 */
package app.garvemex.control

import android.app.ActivityManager
import android.app.ActivityTaskManager
import android.app.TaskStackListener
import android.content.ComponentName
import app.garvemex.RootTaskRunnable
import app.task.MainThreadTask
import app.core.TaskMovedRunnable

/** 任务栈监听：IActivityManager 任务栈回调
 *  (onTaskCreated/onTaskDescriptionChanged/onTaskMovedToFront/onTaskRemovalStarted/onTaskMovedToBack)，
 *  据此在主线程更新各显示的包名映射。 */
internal class TaskStackWatcher(private val launcher: LauncherDisplayManager) : TaskStackListener() {

    companion object {
        @JvmStatic
        fun updateRootTaskDisplay(
            owner: LauncherDisplayManager,
            taskId: Int,
            componentName: ComponentName,
            rootTask: ActivityTaskManager.RootTaskInfo,
        ) {
            LauncherDisplayManager.updateDisplayPackage(owner, taskId, componentName, rootTask.displayId)
        }

        @JvmStatic
        fun updateTaskDisplay(
            owner: LauncherDisplayManager,
            taskInfo: ActivityManager.RunningTaskInfo,
            componentName: ComponentName,
        ) {
            LauncherDisplayManager.updateDisplayPackage(owner, taskInfo.taskId, componentName, taskInfo.displayId)
        }

        fun updateRootTaskDisplayById(
            owner: LauncherDisplayManager,
            rootTask: ActivityTaskManager.RootTaskInfo,
            componentName: ComponentName,
        ) {
            LauncherDisplayManager.updateDisplayPackage(owner, rootTask.taskId, componentName, rootTask.displayId)
        }

        @JvmStatic
        fun focusTaskForPackage(
            owner: LauncherDisplayManager,
            taskInfo: ActivityManager.RunningTaskInfo,
            componentName: ComponentName,
        ) {
            // The display's pending entry is removed on every call, match or not, so only the
            // first task event on that display after a launch can focus it.
            val pendingName = owner.pendingPackages.remove(taskInfo.displayId)
            if (pendingName == componentName.packageName) {
                owner.activityTaskManager.setFocusedRootTask(taskInfo.taskId)
            }
        }
    }

    // @formatter:off
    override fun onTaskCreated(taskId: Int, componentName: ComponentName?) {
        super.onTaskCreated(taskId, componentName)
        // Tasks created without a component are ignored.
        componentName ?: return

        // Find the root task that contains the created task
        val rootTask = LauncherDisplayManager.findRootTaskInfo(launcher, taskId) ?: return

        // Force non-resizeable apps to be resizeable
        launcher.activityTaskManager.setTaskResizeable(taskId, 4)

        // The root task found above is passed along as it was when the callback ran.
        launcher.activity.mainThreadHandler.post(RootTaskRunnable(launcher, taskId, componentName, rootTask, 1))
    }

    override fun onTaskDescriptionChanged(taskInfo: ActivityManager.RunningTaskInfo?) {
        super.onTaskDescriptionChanged(taskInfo)
        taskInfo ?: return

        val componentName = taskInfo.topActivity ?: taskInfo.baseActivity ?: taskInfo.origActivity ?: taskInfo.realActivity ?: return

        // Description changes on tasks that are not visible leave the mapping alone.
        if (!taskInfo.isVisible) return

        // runOnUiThread runs at once when already on the main thread instead of queuing.
        launcher.activity.runOnUiThread(TaskActionTask(launcher, taskInfo, componentName, 1))
    }

    override fun onTaskMovedToFront(taskInfo: ActivityManager.RunningTaskInfo?) {
        super.onTaskMovedToFront(taskInfo)
        taskInfo ?: return

        val componentName = taskInfo.topActivity ?: taskInfo.baseActivity ?: taskInfo.origActivity ?: taskInfo.realActivity ?: return

        launcher.activity.mainThreadHandler.post(TaskActionTask(launcher, taskInfo, componentName, 0))
    }

    override fun onTaskRemovalStarted(taskInfo: ActivityManager.RunningTaskInfo?) {
        super.onTaskRemovalStarted(taskInfo)
        taskInfo ?: return

        val displayId = taskInfo.displayId
        val taskId = taskInfo.taskId

        // A cleanup is posted only when no other root task remains on the same display. The task
        // being removed is skipped by its id.
        val rootTasks = launcher.activityManager.allRootTaskInfos

        // If another task remains on the same display there is nothing to do
        for (rootTask in rootTasks) {
            if (rootTask.displayId == displayId && rootTask.taskId != taskId) {
                return
            }
        }
        launcher.activity.mainThreadHandler.post(MainThreadTask(displayId, 5, launcher))
    }

    override fun onTaskMovedToBack(taskInfo: ActivityManager.RunningTaskInfo?) {
        super.onTaskMovedToBack(taskInfo)
        taskInfo ?: return

        val displayId = taskInfo.displayId

        val rootTasks = launcher.activityManager.allRootTaskInfos
        // Finds the first visible root task left on the display and reports its component. A
        // visible task without any component ends the handling of the whole event.
        for (rootTask in rootTasks) {
            if (rootTask.displayId == displayId && rootTask.visible) {
                val componentName = rootTask.topActivity
                        ?: rootTask.baseActivity
                        ?: rootTask.origActivity
                        ?: rootTask.realActivity
                        ?: return

                launcher.activity.mainThreadHandler.post(TaskMovedRunnable(launcher, rootTask, componentName, 6))

                break
            }
        }
    }
    // @formatter:on
}
