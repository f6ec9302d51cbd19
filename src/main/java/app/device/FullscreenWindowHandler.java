/*
 * Window lifecycle handler for MainActivity that keeps the launcher window fullscreen and drives
 * an ActivityMonitor. Building it creates the monitor and installs a DisplayRotationController
 * with the window manager service. The monitor's observers follow pause and resume only, while
 * start, stop, focus and destroy do nothing. onCreate sets the window flags, applies
 * WindowUtils.configureWindow and hides the system bars.
 */
package app.device;

import android.os.Build;
import android.os.RemoteException;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import com.example.car_launcher.MainActivity;

import insets.WindowController;
import app.core.MainActivityLogCallback;
import insets.LegacyWindowController;
import insets.ModernWindowController;
import lifecycle.WindowCallback;
import util.WindowUtils;

public final class FullscreenWindowHandler implements WindowCallback {
    public final ActivityMonitor delegate;

    /**
     * The monitor is created before the rotation controller is installed. If that remote call
     * fails, the constructor throws RemoteException and no handler is built.
     */
    public FullscreenWindowHandler(final MainActivity activity, final MainActivityLogCallback callback) throws RemoteException {
        delegate = new ActivityMonitor(activity, callback);
        WindowManagerGlobal
                .getWindowManagerService()
                .setDisplayWindowRotationController(new DisplayRotationController());
    }

    @Override
    public void onPause(final Window window) {
        // Pausing clears the observers. They come back only on resume, since stop leaves them
        // alone.
        delegate.unregisterObservers();
    }

    @Override
    public void onStart(final Window window) {
    }

    @Override
    public void onFocusChanged(final Window window) {
    }

    @Override
    public void onResume(final Window window) {
        delegate.registerObservers();
    }

    @Override
    public void onStop(final Window window) {
    }

    @Override
    public void onDestroy(final Window window) {
    }

    @Override
    public void onCreate(final Window window) {
        // not touch modal, hardware accelerated, split touch
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        window.addFlags(WindowManager.LayoutParams.FLAG_SPLIT_TOUCH);
        WindowUtils.configureWindow(window);
        final View findViewById = window.getDecorView().findViewById(android.R.id.content);
        // SDK 30 and up get a ModernWindowController built from the window alone. Older releases
        // get a LegacyWindowController, which also takes the content view found above.
        WindowController controller = Build.VERSION.SDK_INT >= 30
                ? new ModernWindowController(window)
                : new LegacyWindowController(window, findViewById);

        controller.hideSystemBars();
        controller.setTransientBehavior();
    }
}
