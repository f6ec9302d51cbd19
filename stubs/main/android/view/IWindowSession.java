// Compile-only stand-in for the API 29-33 device: android.view.IWindowSession with
// reparentDisplayContent and updateDisplayContentLocation (gone from SDK 35). At run time the SDK's
// own class wins.
package android.view;

import android.os.IInterface;
import android.os.RemoteException;

public interface IWindowSession extends IInterface {
    void reparentDisplayContent(IWindow window, SurfaceControl sc, int displayId) throws RemoteException;

    void updateDisplayContentLocation(IWindow window, int x, int y, int displayId) throws RemoteException;
}
