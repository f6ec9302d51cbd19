/*
 * Receives activity-manager callbacks for the app-state controller. It lets every start and resume
 * go ahead, reports crashes of visible tasks through the owner's callback, and tracks
 * not-responding reports per pid in the owner's notRespondingTimes map. ProcessObserverStub also
 * edits that map under the same lock.
 */
package app.garvemex;

import android.app.ActivityTaskManager;
import android.app.IActivityController;
import android.content.Intent;
import android.os.RemoteException;
import android.os.SystemClock;

public final class ActivityControllerStub extends IActivityController.Stub {

    public final AppStateController owner;

    public ActivityControllerStub(AppStateController owner) {
        this.owner = owner;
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
    public boolean appCrashed(String processName, int pid, String shortMsg, String longMsg,
            long timeMillis, String stackTrace) throws RemoteException {
        // A crash is passed on only when a task is found for the process name and that task is
        // visible. The callback then gets the name and the task's display id.
        if (processName != null) {
            ActivityTaskManager.RootTaskInfo ti = AppStateController.findTaskForPackage(owner, processName);
            if (ti != null && ti.visible) {
                owner.getCallback().invoke(processName, ti.displayId);
            }
        }
        return true;
    }

    @Override
    public int appEarlyNotResponding(String processName, int pid, String annotation) {
        return 0;
    }

    @Override
    public int appNotResponding(String processName, int pid, String dumpStackTrace) {
        // The first report for a pid stores its uptime and returns 1, and the next report clears
        // the entry and returns 0. So reports for pid 42 return 1, 0, 1 in turn.
        synchronized (owner.notRespondingTimes) {
            if (owner.notRespondingTimes.get(pid) == null) {
                owner.notRespondingTimes.put(pid, SystemClock.uptimeMillis());
                return 1;
            } else {
                owner.notRespondingTimes.remove(pid);
                return 0;
            }
        }
    }

    @Override
    public int systemNotResponding(String msg) {
        return -1;
    }
}
