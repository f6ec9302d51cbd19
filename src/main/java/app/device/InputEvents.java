/*
 * Builds synthetic BACK key events aimed at a given display.
 */
package app.device;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;

public final class InputEvents {

    /**
     * Down time and event time are both the current uptime. Repeat count, meta state and scan code
     * are 0, and device id -1 is KeyCharacterMap.VIRTUAL_KEYBOARD. The caller picks the action,
     * and setDisplayId routes the event to displayId.
     */
    public static KeyEvent createKeyEvent(final int action, final int displayId) {
        final long nowTime = SystemClock.uptimeMillis();
        // back key, flagged as a system virtual hard key from the keyboard source
        final KeyEvent keyEvent =
                new KeyEvent(
                        nowTime,
                        nowTime,
                        action,
                        KeyEvent.KEYCODE_BACK,
                        0,
                        0,
                        -1,
                        0,
                        KeyEvent.FLAG_FROM_SYSTEM | KeyEvent.FLAG_VIRTUAL_HARD_KEY,
                        InputDevice.SOURCE_KEYBOARD
                );

        keyEvent.setDisplayId(displayId);
        return keyEvent;
    }
}
