package offline;

import org.maplibre.android.offline.OfflineRegionStatus;

/** Stand-in for MapLibre's offline-region status callback. */
public interface RegionStatusCallback {
    void onStatus(OfflineRegionStatus status);

    void onError(String error);
}
