package locationengine;

import results.LocationResults;

/** Stand-in for MapLibre's LocationEngineCallback. */
public interface LocationCallback {
    void onSuccess(LocationResults result);

    void onFailure(Exception exception);
}
