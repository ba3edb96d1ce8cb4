package offline;

/** Stand-in for MapLibre's OfflineRegion delete callback. */
public interface RegionTaskCallback {
    void onDelete();

    void onError(String error);
}
