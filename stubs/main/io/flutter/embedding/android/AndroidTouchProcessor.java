// Stand-in for the Flutter engine (not in this repository): turns the FlutterView's touches into
// pointer data for the Dart side, tracking each event while trackMotionEvents is set.
package io.flutter.embedding.android;

import android.view.MotionEvent;

import app.input.TouchKey;
import app.tracking.MotionEventStore;

public class AndroidTouchProcessor {
    private final boolean trackMotionEvents;

    public AndroidTouchProcessor(boolean trackMotionEvents) {
        this.trackMotionEvents = trackMotionEvents;
    }

    /** The id under which the event can be looked up, or null when tracking is off. */
    public TouchKey onTouchEvent(MotionEvent event) {
        // Sends no pointer data, unlike the engine's processor.
        return trackMotionEvents ? MotionEventStore.getInstance().track(event) : null;
    }
}
