// Stand-in for the Flutter engine (not in this repository): the renderer that draws the Dart UI.
package io.flutter.embedding.engine.renderer;

public class FlutterRenderer {
}
