// Stand-in for the Flutter engine (not in this repository): the surface view that the Dart UI is
// drawn into, a child of the FlutterView.
package app.input;

import android.content.Context;
import android.view.SurfaceView;

public class OverlaySurfaceView extends SurfaceView {
    public OverlaySurfaceView(Context context) {
        super(context);
    }
}
