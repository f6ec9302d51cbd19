package app.garvemex;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;

public final class KeyEventFactory {

    // Builds a back-key (key code 4) event with the given action for one display.
    public static KeyEvent createDisplayKeyEvent(int action, int displayId) {
        long ts = SystemClock.uptimeMillis();
        // Down and event time are both now; repeat 0, meta 0, device -1, scan code 0 and flags 72
        // are passed straight through.
        KeyEvent event = new KeyEvent(ts, ts, action, KeyEvent.KEYCODE_BACK, 0, 0, -1, 0, KeyEvent.FLAG_FROM_SYSTEM | KeyEvent.FLAG_VIRTUAL_HARD_KEY, InputDevice.SOURCE_KEYBOARD);
        event.setDisplayId(displayId);
        return event;
    }
}
