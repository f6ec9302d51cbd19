/*
 * Asks the LauncherState owner to refresh whenever a process's foreground activities change or a
 * process dies; foreground-service changes are ignored.
 */
package app.launcher;

import android.app.IProcessObserver;
import android.os.RemoteException;

public final class ForegroundProcessObserver extends IProcessObserver.Stub {

    public final LauncherState owner;

    public ForegroundProcessObserver(LauncherState owner) {
        this.owner = owner;
    }

    @Override
    public final void onForegroundActivitiesChanged(int pid, int uid, boolean foreground) throws RemoteException {
        owner.refresh();
    }

    @Override
    public final void onForegroundServicesChanged(int pid, int uid, int serviceTypes) {
    }

    @Override
    public final void onProcessDied(int pid, int uid) throws RemoteException {
        // Drops the dead pid under the same lock ActivityController uses, so the next
        // not-responding report for a reused pid starts fresh.
        synchronized (owner.startTimes) {
            owner.startTimes.remove(pid);
        }

        owner.refresh();
    }
}
