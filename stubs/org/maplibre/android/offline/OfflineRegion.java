package org.maplibre.android.offline;

import org.maplibre.android.storage.FileSource;

/** Stand-in for MapLibre's OfflineRegion: a stored map region with its metadata. */
public class OfflineRegion {
    public FileSource fileSource;
    /** Deletion is under way. */
    public boolean isDeleted;
    /** Metadata. */
    public byte[] metadata;

    public OfflineRegion(FileSource fileSource, byte[] metadata) {
        this.fileSource = fileSource;
        this.metadata = metadata;
    }

    /** Releases the region once it is deleted. */
    @Override
    public void finalize() {
        // Only clears fields, unlike MapLibre's native finalize.
        fileSource = null;
        metadata = null;
    }

    public interface OfflineRegionObserver {
        void onStatusChanged(OfflineRegionStatus status);

        void onError(OfflineRegionError error);
    }
}
