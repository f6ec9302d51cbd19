// Stand-in for the Flutter engine (not in this repository): holds the Dart executor and renderer.
package io.flutter.embedding.engine;

import app.engine.EngineBinding;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

public class FlutterEngine {
    private final EngineBinding dartExecutor = new EngineBinding();
    private final FlutterRenderer renderer = new FlutterRenderer();

    public EngineBinding getDartExecutor() {
        return dartExecutor;
    }

    public FlutterRenderer getRenderer() {
        return renderer;
    }
}
