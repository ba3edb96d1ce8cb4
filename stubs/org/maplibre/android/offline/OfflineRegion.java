package org.maplibre.android.offline;

import org.maplibre.android.storage.FileSource;

/** Stand-in for MapLibre's OfflineRegion: a stored map region with its metadata. */
public class OfflineRegion {
    public FileSource b;
    /** Deletion is under way. */
    public boolean d;
    /** Metadata. */
    public byte[] f;

    public OfflineRegion(FileSource fileSource, byte[] metadata) {
        b = fileSource;
        f = metadata;
    }

    /** Releases the region once it is deleted. */
    @Override
    public void finalize() {
        b = null;
        f = null;
    }

    public interface OfflineRegionObserver {
        void onStatusChanged(OfflineRegionStatus status);

        void onError(OfflineRegionError error);
    }
}
