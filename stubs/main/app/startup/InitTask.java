// Stand-in for the Flutter engine's FlutterLoader start-up task (the Callable that
// startInitialization runs in the background) and the loader it works for.
package app.startup;

import io.flutter.embedding.engine.FlutterJNI;

public final class InitTask {
    public final Loader loader;

    public InitTask(Loader loader) {
        this.loader = loader;
    }

    /** Stand-in for the engine's FlutterLoader: the native bridge it starts. */
    public static final class Loader {
        public final FlutterJNI nativeBridge;

        public Loader(FlutterJNI nativeBridge) {
            this.nativeBridge = nativeBridge;
        }
    }
}
