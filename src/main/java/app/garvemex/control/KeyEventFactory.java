/*
 * Builds a synthetic Back key event for a given display. The current uptime is used as both down
 * time and event time, and the event is flagged as coming from the system and from a virtual hard
 * key.
 */
package app.garvemex.control;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;

public final class KeyEventFactory {
    public static final KeyEvent createKeyEvent(int action, int displayId) {
        long uptime = SystemClock.uptimeMillis();
        KeyEvent event = new KeyEvent(uptime, uptime, action, KeyEvent.KEYCODE_BACK, 0, 0, -1, 0, KeyEvent.FLAG_FROM_SYSTEM | KeyEvent.FLAG_VIRTUAL_HARD_KEY, InputDevice.SOURCE_KEYBOARD);
        event.setDisplayId(displayId);
        return event;
    }
}
