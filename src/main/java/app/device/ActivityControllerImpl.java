/*
 * Hooks into the activity manager's callbacks: activityStarting and activityResuming return true,
 * while early ANR and system hang reports get fixed codes. ANR handling shares
 * monitor.pidTimestamps with ProcessObserver, and both lock on that map. A crash from a process
 * whose stack is visible is passed to the monitor's host together with that stack's display id.
 * The method always returns true.
 */
package app.device;

import android.app.ActivityManager;
import android.app.IActivityController;
import android.content.Intent;
import android.os.SystemClock;

public final class ActivityControllerImpl extends IActivityController.Stub {
    public final ActivityMonitor monitor;

    public ActivityControllerImpl(ActivityMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public boolean activityStarting(Intent intent, String pkg) {
        return true;
    }

    @Override
    public boolean activityResuming(String pkg) {
        return true;
    }

    @Override
    public int appNotResponding(String process, int pid, String err) {
        // Traced for one pid, the first call stores the current uptime and returns 1. The second
        // call removes the entry and returns 0, so a third call starts the cycle again.
        synchronized (this.monitor.pidTimestamps) {
            // first report of a pid waits, a repeated one gives up
            if (this.monitor.pidTimestamps.get(pid) == null) {
                this.monitor.pidTimestamps.put(pid, SystemClock.uptimeMillis());
                return 1;
            }
            this.monitor.pidTimestamps.remove(pid);
        }
        return 0;
    }

    @Override
    public int appEarlyNotResponding(String process, int pid, String err) {
        return 0;
    }

    @Override
    public int systemNotResponding(final String msg) {
        return -1;
    }

    @Override
    public boolean appCrashed(String processName, int pid, String shortMsg, String longMsg, long timeMillis, String stackTrace) {
        if (processName != null) {
            final ActivityManager.StackInfo stackInfo = ActivityMonitor.findStackFor(monitor, processName);
            if (stackInfo == null || !stackInfo.visible) return true;
            final Integer displayId = stackInfo.displayId;
            monitor.getHost().invoke(processName, displayId);
        }

        return true;
    }
}
