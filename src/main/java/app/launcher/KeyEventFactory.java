/*
 * Builds a BACK key event with the given action, stamped with the current uptime, flagged as
 * system and virtual-hard-key, and bound to the given display.
 */
package app.launcher;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;

public final class KeyEventFactory {

    public static final KeyEvent createKeyEvent(int action, int displayId) {
        long now = SystemClock.uptimeMillis();
        KeyEvent event = new KeyEvent(now, now, action, KeyEvent.KEYCODE_BACK, 0, 0, -1, 0, KeyEvent.FLAG_FROM_SYSTEM | KeyEvent.FLAG_VIRTUAL_HARD_KEY, InputDevice.SOURCE_KEYBOARD);
        event.setDisplayId(displayId);
        return event;
    }
}
