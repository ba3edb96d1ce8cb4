package mapplugin;

/** Stand-in for the MapLibre Flutter plugin's error callback. */
public interface ErrorReporter {
    void onError(String message);
}
