package engine;

/** Stand-in for Flutter's FlutterLoader: its native engine interface. */
public class EngineLoader {
    public final FlutterJNI jni = new FlutterJNI();
}
