/*
 * Receives the system's activity-controller callbacks on behalf of a LauncherState owner. Activity
 * starts and resumes are always allowed. A crash in a process whose stack is visible is passed to
 * the owner's crash listener along with that stack's display id. Not-responding reports alternate
 * between two answers per pid, tracked in the owner's startTimes table, which
 * ForegroundProcessObserver also clears when a process dies.
 */
package app.launcher;

import android.app.ActivityManager.StackInfo;
import android.app.IActivityController;
import android.content.Intent;
import android.os.SystemClock;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ActivityController extends IActivityController.Stub {

    public final LauncherState owner;

    public ActivityController(LauncherState owner) {
        this.owner = owner;
    }

    @Override
    public final boolean activityResuming(String packageName) {
        return true;
    }

    @Override
    public final boolean activityStarting(Intent intent, String packageName) {
        return true;
    }

    @Override
    public final boolean appCrashed(String processName, int pid, String shortMsg, String longMsg, long timeMillis, String stackTrace) {
        if (processName != null) {
            StackInfo stack = LauncherState.findStack(owner, processName);
            // Only a found, visible stack triggers the listener; true is returned in every case.
            if (stack != null && stack.visible) {
                Function2<String, Integer, Unit> listener = owner.getCrashListener();
                Integer displayId = stack.displayId;
                listener.invoke(processName, displayId);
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
        synchronized (this.owner.startTimes) {
            // The first report for a pid stores the uptime and returns 1; the next one clears the
            // entry and returns 0, so a third report starts over.
            if (this.owner.startTimes.get(pid) == null) {
                this.owner.startTimes.put(pid, SystemClock.uptimeMillis());
                return 1;
            } else {
                this.owner.startTimes.remove(pid);
                return 0;
            }
        }
    }

    @Override
    public final int systemNotResponding(String message) {
        return -1;
    }
}
