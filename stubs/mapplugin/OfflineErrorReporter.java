package mapplugin;

/** Stand-in for the MapLibre Flutter plugin's offline error callback. */
public interface OfflineErrorReporter {
    void onError(String message);
}
