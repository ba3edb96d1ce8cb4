package org.maplibre.android.offline;

import android.content.Context;

import org.maplibre.android.storage.FileSource;

/** Stand-in for MapLibre's OfflineManager: the file source and context its offline operations use. */
public class OfflineManager {
    public final FileSource a;
    public final Context c;

    public OfflineManager(Context context) {
        c = context.getApplicationContext();
        a = FileSource.b(c);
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
