/*
 * Runnable that carries a root task's id, component and info to one of two handlers chosen by
 * kind. Kind 0 sends them to TaskListener.notifyTaskChanged with the owner as a
 * LauncherController. Any other value sends them to TaskStackWatcher.updateRootTaskDisplay with
 * the owner as a LauncherDisplayManager.
 */
package app.garvemex;

import android.app.ActivityTaskManager;
import android.content.ComponentName;

import app.view.DisplayRegistry;
import app.garvemex.control.LauncherDisplayManager;
import app.garvemex.control.TaskStackWatcher;

public final class RootTaskRunnable implements Runnable {
    public final int kind;
    public final DisplayRegistry owner;
    public final int taskId;
    public final ComponentName component;
    public final ActivityTaskManager.RootTaskInfo info;

    public RootTaskRunnable(DisplayRegistry owner, int taskId,
                            ComponentName component,
                            ActivityTaskManager.RootTaskInfo info, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.taskId = taskId;
        this.component = component;
        this.info = info;
    }

    @Override
    public void run() {
        // The owner must be of the type its kind expects, or the cast throws ClassCastException
        // when the task runs.
        switch (kind) {
            case 0 -> TaskListener.notifyTaskChanged(
                    (LauncherController) owner, taskId, component, info);
            default -> TaskStackWatcher.updateRootTaskDisplay(
                    (LauncherDisplayManager) owner, taskId, component, info);
        }
    }
}
