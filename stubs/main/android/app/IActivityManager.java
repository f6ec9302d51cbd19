// Compile-only stand-in for the API 29-33 device: android.app.IActivityManager with the API 29
// getAllStackInfos() (gone from SDK 35), plus the SDK members the project calls. At run time the
// SDK's own class wins.
package android.app;

import android.content.pm.UserInfo;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Has no nested Stub or Proxy, unlike the SDK's IActivityManager.
 */
public interface IActivityManager extends IInterface {
    List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() throws RemoteException;

    List<ActivityManager.StackInfo> getAllStackInfos() throws RemoteException;

    List<ActivityTaskManager.RootTaskInfo> getAllRootTaskInfos() throws RemoteException;

    void registerProcessObserver(IProcessObserver observer) throws RemoteException;

    void unregisterProcessObserver(IProcessObserver observer) throws RemoteException;

    void setActivityController(IActivityController watcher, boolean imAMonkey) throws RemoteException;

    void registerTaskStackListener(ITaskStackListener listener) throws RemoteException;

    void unregisterTaskStackListener(ITaskStackListener listener) throws RemoteException;

    UserInfo getCurrentUser() throws RemoteException;
}
