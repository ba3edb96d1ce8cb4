package offline;

import org.maplibre.android.offline.OfflineRegion;

/** Stand-in for MapLibre's merge-offline-regions callback. */
public interface MergeRegionsCallback {
    void onMerge(OfflineRegion[] regions);

    void onError(String error);
}
