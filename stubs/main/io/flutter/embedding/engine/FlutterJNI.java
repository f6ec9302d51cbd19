// Stand-in for the Flutter engine's FlutterJNI (not in this repository): the one call the start-up
// task makes, which loads the system's default font set ahead of the first frame.
package io.flutter.embedding.engine;

import android.graphics.fonts.Font;
import android.graphics.fonts.SystemFonts;

import java.util.Set;

public class FlutterJNI {
    public Set<Font> defaultFonts;

    public void prefetchDefaultFontManager() {
        defaultFonts = SystemFonts.getAvailableFonts();
    }
}
