package locationengine;

import android.os.Looper;

/** Stand-in for MapLibre's LocationEngineImpl: a source of device locations. */
public interface LocationEngineBackend {
    void requestLastLocation(LocationCallback callback);

    /** The listener that the backend registers for callback. */
    Object createCallbackAdapter(LocationCallback callback);

    void requestUpdates(LocationUpdateRequest request, Object listener, Looper looper);

    void removeListener(Object listener);
}
