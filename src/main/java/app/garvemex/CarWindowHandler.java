/*
 * Hooks a car launcher window's lifecycle into an AppStateController and sets the window up when
 * it is created. Building the handler creates the controller from the caller's activity and
 * callback. It also installs a DisplayRotationStub with the window manager, so construction fails
 * with RemoteException if that call fails. The start, stop, focus and destroy events do nothing.
 */
package app.garvemex;

import android.os.RemoteException;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import com.example.car_launcher.MainActivity;

import bars.SystemBarsController;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import lifecycle.WindowCallback;
import util.WindowUtils;

/**
 * Ties window lifecycle events to the app-state controller: resume starts it, pause stops it.
 */
public final class CarWindowHandler implements WindowCallback {

    public final AppStateController delegate;

    public CarWindowHandler(MainActivity controller, Function2<? super String, ? super Integer, Unit> host) throws RemoteException {
        this.delegate = new AppStateController(controller, host);
        WindowManagerGlobal.getWindowManagerService()
                .setDisplayWindowRotationController(new DisplayRotationStub());
    }

    @Override
    public void onResume(Window window) {
        delegate.register();
    }

    @Override
    public void onCreate(Window window) {
        window.addPrivateFlags(1 << 29);
        // Lets touches outside this window reach the windows behind it.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Lets a multi-touch gesture be split between this window and other windows.
        window.addFlags(WindowManager.LayoutParams.FLAG_SPLIT_TOUCH);
        WindowUtils.configureWindow(window);

        SystemBarsController layoutHelper = new SystemBarsController(
                window,
                window.getDecorView().findViewById(android.R.id.content));
        // The bars are hidden first, then a swipe is allowed to show them for a while.
        layoutHelper.hide();
        layoutHelper.applyBehavior();
    }

    @Override
    public void onPause(Window window) {
        delegate.unregister();
    }

    @Override public void onStart(Window window) {}
    @Override public void onStop(Window window) {}
    @Override public void onFocusChanged(Window window) {}
    @Override public void onDestroy(Window window) {}
}
