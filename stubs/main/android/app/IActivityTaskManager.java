// Compile-only stand-in for the API 29-33 device: android.app.IActivityTaskManager with the API 29
// setFocusedStack(int) (gone from SDK 35), plus the SDK members the project calls. At run time the
// SDK's own class wins.
package android.app;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * No nested Stub here, unlike the SDK's interface.
 */
public interface IActivityTaskManager extends IInterface {
    void setFocusedStack(int stackId) throws RemoteException;

    void setFocusedRootTask(int taskId) throws RemoteException;

    void setTaskResizeable(int taskId, int resizeableMode) throws RemoteException;
}
