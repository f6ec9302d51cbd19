// Compile-only stand-in for the API 29-33 device: android.view.IDisplayWindowRotationCallback
// (API 30-33, gone from SDK 35), through which a rotation controller lets the window manager go on.
package android.view;

import android.os.IInterface;
import android.os.RemoteException;
import android.window.WindowContainerTransaction;

public interface IDisplayWindowRotationCallback extends IInterface {
    void continueRotateDisplay(int targetRotation, WindowContainerTransaction t) throws RemoteException;
}
