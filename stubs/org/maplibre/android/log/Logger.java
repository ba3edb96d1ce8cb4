package org.maplibre.android.log;

import android.util.Log;

/** Stand-in for MapLibre's Logger. */
public final class Logger {
    private Logger() {
    }

    public static void e(String tag, String message) {
        // Logs every call; MapLibre's Logger drops messages below its set verbosity level.
        Log.e(tag, message);
    }
}
