/*
 * Runnable that defers a task action on a LauncherDisplayManager to whatever thread runs it. It
 * passes the stored running task info and component to a static TaskStackWatcher helper. Kind 0
 * calls updateTaskDisplay, and every other kind calls focusTaskForPackage.
 */
package app.garvemex.control;

import android.app.ActivityManager;
import android.content.ComponentName;

public final class TaskActionTask implements Runnable {
    public final int taskKind;
    public final ComponentName component;
    public final ActivityManager.RunningTaskInfo taskInfo;
    public final LauncherDisplayManager launcher;

    public TaskActionTask(LauncherDisplayManager launcher, ActivityManager.RunningTaskInfo taskInfo, ComponentName component, int taskKind) {
        this.taskKind = taskKind;
        this.launcher = launcher;
        this.taskInfo = taskInfo;
        this.component = component;
    }

    @Override
    public final void run() {
        switch (this.taskKind) {
            case 0: {
                TaskStackWatcher.updateTaskDisplay(this.launcher, this.taskInfo, this.component);
                break;
            }
            default: {
                TaskStackWatcher.focusTaskForPackage(this.launcher, this.taskInfo, this.component);
                break;
            }
        }
    }
}
