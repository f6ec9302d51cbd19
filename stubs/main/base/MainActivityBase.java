// Stand-in for the Flutter engine (not in this repository): the activity base that hosts the
// engine. onCreate builds the engine and hands it to configureFlutterEngine, then shows the
// FlutterView with its surface view and reports that surface to onFlutterSurfaceViewCreated.
package base;

import android.app.Activity;
import android.os.Bundle;

import app.input.OverlaySurfaceView;

import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.engine.FlutterEngine;

public class MainActivityBase extends Activity {
    private FlutterEngine flutterEngine;
    private FlutterView flutterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine();
        configureFlutterEngine(flutterEngine);
        flutterView = new FlutterView(this);
        OverlaySurfaceView surfaceView = new OverlaySurfaceView(this);
        flutterView.addView(surfaceView);
        setContentView(flutterView);
        onFlutterSurfaceViewCreated(surfaceView);
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public void onFlutterSurfaceViewCreated(OverlaySurfaceView surfaceView) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    public FlutterView getFlutterView() {
        return flutterView;
    }
}
