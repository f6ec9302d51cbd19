/*
 * Process observer for the app-state controller. Foreground-activity changes and process deaths
 * both make it prune expired processes, and a death first drops the pid from notRespondingTimes.
 */
package app.garvemex;

import android.app.IProcessObserver;
import android.os.RemoteException;

public final class ProcessObserverStub extends IProcessObserver.Stub {

    public final AppStateController owner;

    public ProcessObserverStub(AppStateController owner) {
        this.owner = owner;
    }

    @Override
    public void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities)
            throws RemoteException {
        owner.pruneExpiredProcesses();
    }

    @Override
    public void onForegroundServicesChanged(int pid, int uid, int serviceTypes) {
    }

    @Override
    public void onProcessDied(int pid, int uid) throws RemoteException {
        // Locks the same map that ActivityControllerStub locks, so a reused pid starts its
        // not-responding count afresh.
        synchronized (owner.notRespondingTimes) {
            owner.notRespondingTimes.remove(pid);
        }
        owner.pruneExpiredProcesses();
    }
}
