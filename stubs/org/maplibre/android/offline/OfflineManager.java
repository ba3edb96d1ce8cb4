package org.maplibre.android.offline;

import android.content.Context;

import org.maplibre.android.storage.FileSource;

/** Stand-in for MapLibre's OfflineManager: the file source and context its offline operations use. */
public class OfflineManager {
    public final FileSource fileSource;
    public final Context context;

    public OfflineManager(Context context) {
        this.context = context.getApplicationContext();
        fileSource = FileSource.getInstance(this.context);
    }

    /** Told when a file-source operation (reset, pack, cache change) has ended. */
    public interface FileSourceCallback {
        void onSuccess();

        void onError(String message);
    }

    public interface ListOfflineRegionsCallback {
        void onList(OfflineRegion[] regions);

        void onError(String error);
    }
}
