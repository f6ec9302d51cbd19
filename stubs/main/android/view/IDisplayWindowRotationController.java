// Compile-only stand-in for the API 29-33 device: android.view.IDisplayWindowRotationController
// (API 30-33; SDK 35 lacks it, so this class is the one that loads): the binder side and the one
// call that the window manager makes on it.
package android.view;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IDisplayWindowRotationController extends IInterface {
    void onRotateDisplay(int displayId, int fromRotation, int toRotation, IDisplayWindowRotationCallback callback)
            throws RemoteException;

    /**
     * Without onTransact, remote calls never reach onRotateDisplay, unlike an AIDL Stub.
     */
    abstract class Stub extends Binder implements IDisplayWindowRotationController {
        private static final String DESCRIPTOR = "android.view.IDisplayWindowRotationController";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
