/*
 * Keeps ActivityMonitor's ANR bookkeeping current. A foreground-activity change prunes stale pids.
 * A process death first drops that pid's timestamp under the map lock that ActivityControllerImpl
 * also uses, then prunes, so a later ANR for a reused pid starts again at the waiting step.
 */
package app.device;

import android.app.IProcessObserver;
import android.os.RemoteException;

public final class ProcessObserver extends IProcessObserver.Stub {
    public final ActivityMonitor state;

    public ProcessObserver(ActivityMonitor state) {
        this.state = state;
    }

    @Override
    public void onForegroundActivitiesChanged(final int pid, final int uid, final boolean foregroundActivities) throws RemoteException {
        state.pruneStalePids();
    }

    @Override
    public void onForegroundServicesChanged(final int pid, final int uid, final int serviceTypes) {
    }

    @Override
    public void onProcessDied(final int pid, final int uid) throws RemoteException {
        synchronized (state.pidTimestamps) {
            state.pidTimestamps.remove(pid);
        }

        state.pruneStalePids();
    }
}
