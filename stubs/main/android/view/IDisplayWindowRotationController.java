// Compile-only stand-in for the API 29-33 device: android.view.IDisplayWindowRotationController
// (API 30-33; SDK 35 lacks it, so this class is the one that loads). The project's controllers
// override nothing, so only the binder side is here.
package android.view;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IDisplayWindowRotationController extends IInterface {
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
