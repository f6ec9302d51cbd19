package app.garvemex;

import android.view.Window;
import android.view.WindowManagerGlobal;

import com.example.car_launcher.MainActivity;

import api.WindowRotationListener;
import functions.ActivityHost;
import layout.WindowLayoutHelper;
import util.WindowUtils;

/**
 * Ties window lifecycle events to the app-state controller: rotation starts it, closing stops it.
 */
public final class CarWindowHandler implements WindowRotationListener {

    public final AppStateController delegate;

    public CarWindowHandler(MainActivity controller, ActivityHost host) {
        this.delegate = new AppStateController(controller, host);
        // Registered in the constructor, so creating a handler replaces whatever rotation
        // controller the window manager held before.
        WindowManagerGlobal.getWindowManagerService()
                .setDisplayWindowRotationController(new DisplayRotationStub());
    }

    @Override
    public void onDisplayRotated(Window window) {
        delegate.start();
    }

    @Override
    public void onWindowCreated(Window window) {
        // Flags are set before configureWindow and layout so the helper sees the final window
        // state.
        window.addPrivateFlags(1 << 29);
        window.addFlags(1 << 5);
        window.addFlags(1 << 24);
        window.addFlags(1 << 23);
        WindowUtils.configureWindow(window);

        WindowLayoutHelper layoutHelper = new WindowLayoutHelper(
                window,
                window.getDecorView().findViewById(android.R.id.content));
        // apply must run before show so the content is laid out when it becomes visible.
        layoutHelper.apply();
        layoutHelper.show();
    }

    @Override
    public void onWindowClosed(Window window) {
        delegate.stop();
    }

    /**
     * Remaining window events need no handling here.
     */
    @Override public void onWindowResized(Window window) {}
    @Override public void onWindowHidden(Window window) {}
    @Override public void onWindowFocused(Window window) {}
    @Override public void onWindowUnfocused(Window window) {}
}
