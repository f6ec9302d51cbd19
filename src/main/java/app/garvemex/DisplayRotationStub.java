package app.garvemex;

import android.os.RemoteException;
import android.view.IDisplayWindowRotationCallback;
import android.view.IDisplayWindowRotationController;

/**
 * Rotation controller registered with the window manager; it has no rotation logic of its own and
 * lets every rotation go on unchanged.
 */
public final class DisplayRotationStub extends IDisplayWindowRotationController.Stub {
    @Override
    public void onRotateDisplay(int displayId, int fromRotation, int toRotation, IDisplayWindowRotationCallback callback) throws RemoteException {
        callback.continueRotateDisplay(toRotation, null);
    }
}
