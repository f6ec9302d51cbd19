/*
 * Keeps ProcessWatcher's pidStartTimes in step with process lifetimes. When a process dies, its
 * pid entry is removed under the map's lock, so a reused pid starts its not-responding alternation
 * afresh. Both process deaths and foreground activity changes then ask the watcher to
 * cleanupStalePids.
 */
package app.garvemex.control;

import android.app.IProcessObserver;
import android.os.RemoteException;

public final class ProcessObserverImpl extends IProcessObserver.Stub {
    public final ProcessWatcher owner;

    public ProcessObserverImpl(ProcessWatcher manager) {
        this.owner = manager;
    }

    @Override
    public final void onProcessDied(int pid, int uid) throws RemoteException {
        synchronized(owner.pidStartTimes) {
            owner.pidStartTimes.remove(pid);
        }
        owner.cleanupStalePids();
    }

    @Override
    public final void onForegroundServicesChanged(int pid, int uid, int serviceTypes) {
        // Do nothing
    }

    @Override
    public final void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities) throws RemoteException {
        owner.cleanupStalePids();
    }
}
