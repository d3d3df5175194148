// Stand-in for Flutter's FlutterLoader: its state flags, the engine's native side and the executor it loads on.
package unnamed;

import io.flutter.embedding.engine.FlutterJNI;

import java.util.concurrent.ExecutorService;

public final class EngineLoader {
    public boolean initialized;
    public boolean started;
    public FlutterJNI jni;
    public ExecutorService executor;
}
