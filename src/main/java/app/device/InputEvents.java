package app.device;

import android.os.SystemClock;
import android.view.KeyEvent;

public final class InputEvents {

    /**
     * Zero repeat and meta state, stamped with the current uptime for both times. The caller picks
     * down or up.
     */
    public static KeyEvent createKeyEvent(final int action, final int displayId) {
        final long nowTime = SystemClock.uptimeMillis();
        // back key, flagged as a system virtual hard key from the keyboard source
        final KeyEvent keyEvent =
                new KeyEvent(
                        nowTime,
                        nowTime,
                        action,
                        4,
                        0,
                        0,
                        -1,
                        0,
                        72,
                        257
                );

        // Routes the event to the given display rather than the default one.
        keyEvent.setDisplayId(displayId);
        return keyEvent;
    }
}
