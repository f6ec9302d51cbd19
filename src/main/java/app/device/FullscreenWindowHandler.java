package app.device;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManagerGlobal;

import com.example.car_launcher.MainActivity;

import compat.PairFactory;
import app.core.MainActivityLogCallback;
import insets.LegacyWindowController;
import insets.ModernWindowController;
import permissions.PermissionsController;
import ui.WindowListener;

public final class FullscreenWindowHandler implements WindowListener {
    public final ActivityMonitor delegate;

    /**
     * The rotation controller is set on the system window manager service, not on this activity's
     * window.
     */
    public FullscreenWindowHandler(final MainActivity activity, final MainActivityLogCallback callback) {
        delegate = new ActivityMonitor(activity, callback);
        WindowManagerGlobal
                .getWindowManagerService()
                .setDisplayWindowRotationController(new DisplayRotationController());
    }

    @Override
    public void onWindowCreated(final Window window) {
        // A new window clears any observers left from before. They come back only on resume, since
        // pause and stop leave them alone.
        delegate.unregisterObservers();
    }

    @Override
    public void onWindowStarted(final Window window) {
    }

    @Override
    public void onWindowPaused(final Window window) {
    }

    @Override
    public void onWindowResumed(final Window window) {
        delegate.registerObservers();
    }

    @Override
    public void onWindowStopped(final Window window) {
    }

    @Override
    public void onWindowDestroyed(final Window window) {
    }

    @Override
    public void applyImmersive(final Window window) {
        // not touch modal, hardware accelerated, split touch
        window.addFlags(32);
        window.addFlags(16777216);
        window.addFlags(8388608);
        PermissionsController.prepareWindow(window);
        final View findViewById = window.getDecorView().findViewById(android.R.id.content);
        // SDK 30 and up use the window's own controller. Older releases also need the content
        // view.
        PairFactory controller = Build.VERSION.SDK_INT >= 30
                ? new ModernWindowController(window)
                : new LegacyWindowController(window, findViewById);

        // Both calls go through whichever controller the branch built, hiding bars before setting
        // transient behavior.
        controller.hideSystemBars();
        controller.setTransientBehavior();
    }
}
