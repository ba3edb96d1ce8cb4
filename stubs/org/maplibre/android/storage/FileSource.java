package org.maplibre.android.storage;

import android.content.Context;

/** Stand-in for MapLibre's FileSource: the one tile and resource store, active while operations use it. */
public class FileSource {
    private static FileSource instance;
    /** Open activations. */
    public int activeCount;

    /**
     * The context is ignored here, unlike MapLibre, which uses it to find the cache path.
     */
    public static synchronized FileSource getInstance(Context context) {
        if (instance == null) {
            instance = new FileSource();
        }
        return instance;
    }

    public synchronized void deactivate() {
        if (activeCount > 0) {
            activeCount--;
        }
    }
}
