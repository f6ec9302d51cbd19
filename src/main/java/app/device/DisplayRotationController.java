package app.device;

import android.os.RemoteException;
import android.view.IDisplayWindowRotationCallback;
import android.view.IDisplayWindowRotationController;

/**
 * Handed to the window manager service by FullscreenWindowHandler. It lets every rotation go on
 * unchanged.
 */
public final class DisplayRotationController extends IDisplayWindowRotationController.Stub {
    @Override
    public void onRotateDisplay(int displayId, int fromRotation, int toRotation, IDisplayWindowRotationCallback callback) throws RemoteException {
        callback.continueRotateDisplay(toRotation, null);
    }
}
