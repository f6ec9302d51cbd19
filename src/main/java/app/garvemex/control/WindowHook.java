/*
 * Window lifecycle hook for MainActivity. It builds a ProcessWatcher from the activity and log
 * callback, and its observers are registered on resume and removed on pause, so they are active
 * only between the two. On create it adds window flags, applies the WindowUtils setup, and hides
 * the system bars through a controller bound to the content view.
 */
package app.garvemex.control;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import bars.SystemBarsController;
import com.example.car_launcher.MainActivity;
import app.core.MainActivityLogCallback;
import lifecycle.WindowCallback;
import util.WindowUtils;

public final class WindowHook implements WindowCallback {
    public final ProcessWatcher manager;

    public WindowHook(MainActivity activity, MainActivityLogCallback logCallback) {
        manager = new ProcessWatcher(activity, logCallback);
    }

    @Override
    public final void onResume(Window window) {
        // Called on every resume; each one is matched by the unregister in onPause.
        manager.registerObservers();
    }

    @Override
    public final void onPause(Window window) {
        manager.unregisterObservers();
    }

    @Override
    public final void onFocusChanged(Window window) {
    }

    @Override
    public final void onCreate(Window window) {
        SystemBarsController barsController;
        window.addPrivateFlags(536870912);
        // FLAG_NOT_TOUCH_MODAL lets touches outside the window reach windows behind it.
        // FLAG_SPLIT_TOUCH lets one multi-touch gesture be split across windows.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        window.addFlags(WindowManager.LayoutParams.FLAG_SPLIT_TOUCH);
        WindowUtils.configureWindow(window);
        View decorView = window.getDecorView();
        View contentView = decorView.findViewById(android.R.id.content);
        barsController = new SystemBarsController(window, contentView);
        barsController.hide();
        barsController.applyBehavior();
    }

    @Override
    public final void onStart(Window window) {
    }

    @Override
    public final void onDestroy(Window window) {
    }

    @Override
    public final void onStop(Window window) {
    }
}
