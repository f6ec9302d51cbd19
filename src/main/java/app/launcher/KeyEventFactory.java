package app.launcher;

import android.os.SystemClock;
import android.view.KeyEvent;

public final class KeyEventFactory {

    public static final KeyEvent createKeyEvent(int action, int displayId) {
        int state = AppView.DEFAULT_STATE;
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now. The display id set next tags the event with that
        // display.
        KeyEvent event = new KeyEvent(now, now, action, 4, 0, 0, -1, 0, 72, 257);
        event.setDisplayId(displayId);
        return event;
    }
}
