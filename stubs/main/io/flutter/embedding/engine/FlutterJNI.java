// Stand-in for the Flutter engine's FlutterJNI (not in this repository): the one call the start-up
// task makes, which loads the default typeface ahead of the first frame.
package io.flutter.embedding.engine;

import android.graphics.Typeface;

public class FlutterJNI {
    public Typeface defaultTypeface;

    public void prefetchDefaultFontManager() {
        defaultTypeface = Typeface.create((String) null, Typeface.NORMAL);
    }
}
