// Compile-only stand-in for the API 29-33 device: android.view.IWindowManager with
// dontOverrideDisplayInfo, injectInputAfterTransactionsApplied (API 29/30 and API 31/32 forms) and
// setDisplayWindowRotationController (all gone from SDK 35), plus the SDK members the project calls.
// At run time the SDK's own class wins.
package android.view;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * No nested Stub, unlike the SDK's IWindowManager.
 */
public interface IWindowManager extends IInterface {
    void setForcedDisplayDensityForUser(int displayId, int density, int userId) throws RemoteException;

    void syncInputTransactions(boolean waitForAnimations) throws RemoteException;

    boolean mirrorDisplay(int displayId, SurfaceControl outSurfaceControl) throws RemoteException;

    void dontOverrideDisplayInfo(int displayId) throws RemoteException;

    boolean injectInputAfterTransactionsApplied(InputEvent ev, int mode) throws RemoteException;

    boolean injectInputAfterTransactionsApplied(InputEvent ev, int mode, boolean waitForAnimations) throws RemoteException;

    void setDisplayWindowRotationController(IDisplayWindowRotationController controller) throws RemoteException;
}
