// Stand-in for the Flutter engine (not in this repository): the view that shows the Dart UI and
// hosts the platform views added to it.
package io.flutter.embedding.android;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import app.input.TouchKey;

public class FlutterView extends FrameLayout {
    private AndroidTouchProcessor androidTouchProcessor = new AndroidTouchProcessor(false);
    /** The id of the last touch, as the Dart side receives it with the pointer data. */
    public TouchKey lastTouch;

    public FlutterView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always consumed; the real view hands touches to super when detached.
        lastTouch = androidTouchProcessor.onTouchEvent(event);
        return true;
    }

    /** Ready once the view is attached and laid out with a size, so a frame can be copied. */
    public boolean isReadyForCapture() {
        return isAttachedToWindow() && getWidth() > 0 && getHeight() > 0;
    }
}
