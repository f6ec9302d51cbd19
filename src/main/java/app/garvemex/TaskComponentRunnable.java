/*
 * Runnable that passes a running task and component to TaskListener with the LauncherController
 * owner. Kind 0 calls notifyTaskInfo, and any other value calls restoreFocus.
 */
package app.garvemex;

import android.app.ActivityManager;
import android.content.ComponentName;

public final class TaskComponentRunnable implements Runnable {
    public final int kind;
    public final LauncherController owner;
    public final ActivityManager.RunningTaskInfo task;
    public final ComponentName component;

    public TaskComponentRunnable(LauncherController owner,
                                 ActivityManager.RunningTaskInfo task,
                                 ComponentName component, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.task = task;
        this.component = component;
    }

    @Override
    public void run() {
        // Only 0 is treated apart; 1, 2 or any other value all restore focus.
        switch (kind) {
            case 0 -> TaskListener.notifyTaskInfo(owner, task, component);
            default -> TaskListener.restoreFocus(owner, task, component);
        }
    }
}
