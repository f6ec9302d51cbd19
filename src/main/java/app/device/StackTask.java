/*
 * Runnable that forwards a stack or task change for the owner and component to TaskStackWatcher.
 * Mode 0 casts stackInfo to ActivityManager.StackInfo and calls notifyStackChanged. Any other mode
 * casts it to RunningTaskInfo and calls notifyTaskChanged, so the object must match the mode or
 * the cast throws.
 */
package app.device;

import android.app.ActivityManager;
import android.content.ComponentName;

public final class StackTask implements Runnable {
    public final int mode;
    public final MultiDisplayLauncher owner;
    public final Object stackInfo;
    public final ComponentName component;

    public StackTask(MultiDisplayLauncher owner, Object stackInfo, ComponentName component, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.stackInfo = stackInfo;
        this.component = component;
    }


    @Override
    public void run() {
        switch (mode) {
            case 0:
                TaskStackWatcher.notifyStackChanged(owner, (ActivityManager.StackInfo) stackInfo, component);
                return;
            default:
                TaskStackWatcher.notifyTaskChanged(owner, (ActivityManager.RunningTaskInfo) stackInfo, component);
        }
    }
}
