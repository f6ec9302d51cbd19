// Stand-in for the Flutter engine (not in this repository): the motion-event tracker. The touch
// processor keeps a copy of each event it sees while tracking is on, and a platform view's touch
// takes it back by id.
package app.tracking;

import android.view.MotionEvent;

import app.input.TouchKey;

import java.util.HashMap;
import java.util.Map;

public final class MotionEventStore {
    private static MotionEventStore instance;
    private final Map<Long, MotionEvent> events = new HashMap<>();
    private long nextId;

    public static synchronized MotionEventStore getInstance() {
        if (instance == null) {
            instance = new MotionEventStore();
        }
        return instance;
    }

    public synchronized TouchKey track(MotionEvent event) {
        TouchKey key = new TouchKey(nextId++);
        events.put(key.id, MotionEvent.obtain(event));
        return key;
    }

    public synchronized MotionEvent pollEvent(TouchKey key) {
        // Older events stay stored; the engine's tracker drops them here.
        return events.remove(key.id);
    }
}
