/*
 * Hooks into system activity events on behalf of a ProcessWatcher, sharing its pidStartTimes map
 * with ProcessObserverImpl. Every activity start and resume is allowed. A crash in a package with
 * a visible root task is reported to the watcher's listener, along with that task's display.
 * Repeated "not responding" reports for a pid alternate between two answers, tracked in the shared
 * map.
 */
package app.garvemex.control;

import android.app.ActivityTaskManager;
import android.app.IActivityController;
import android.content.Intent;
import android.os.RemoteException;
import android.os.SystemClock;

public final class ActivityControllerImpl extends IActivityController.Stub {
    public final ProcessWatcher owner;

    public ActivityControllerImpl(ProcessWatcher manager) {
        this.owner = manager;
    }

    @Override
    public final boolean activityStarting(Intent intent, String packageName) {
        return true;
    }

    @Override
    public final boolean activityResuming(String packageName) {
        return true;
    }

    @Override
    public final boolean appCrashed(String packageName, int pid, String shortMsg, String longMsg, long timeMillis, String stackTrace) throws RemoteException {
        if (packageName != null) {
            ActivityTaskManager.RootTaskInfo taskInfo = ProcessWatcher.findRootTaskByPackage(owner, packageName);
            if (taskInfo != null && taskInfo.visible) {
                owner.getListener().invoke(packageName, taskInfo.displayId);
            }
        }
        return true;
    }

    @Override
    public final int appEarlyNotResponding(String processName, int pid, String annotation) {
        return 0;
    }

    @Override
    public final int appNotResponding(String processName, int pid, String processStats) {
        long uptimeMillis;
        synchronized(owner.pidStartTimes) {
            // The first report for a pid stores the current uptime and returns 1, and the next one
            // clears the entry and returns 0, so reports go 1, 0, 1. ProcessObserverImpl changes
            // the same map under the same lock.
            if (owner.pidStartTimes.get(pid) == null) {
                uptimeMillis = SystemClock.uptimeMillis();
                owner.pidStartTimes.put(pid, uptimeMillis);
                return 1;
            }
            owner.pidStartTimes.remove(pid);
            return 0;
        }
    }

    @Override
    public final int systemNotResponding(String message) {
        return -1;
    }
}
