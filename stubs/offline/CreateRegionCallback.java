package offline;

import org.maplibre.android.offline.OfflineRegion;

/** Stand-in for MapLibre's create-offline-region callback. */
public interface CreateRegionCallback {
    void onCreate(OfflineRegion region);

    void onError(String error);
}
