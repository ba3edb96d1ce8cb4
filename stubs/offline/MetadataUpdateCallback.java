package offline;

/** Stand-in for MapLibre's offline-region metadata-update callback. */
public interface MetadataUpdateCallback {
    void onUpdate(byte[] metadata);
}
