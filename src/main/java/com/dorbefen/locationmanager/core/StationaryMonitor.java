package com.dorbefen.locationmanager.core;

import android.content.Context;

/** Watches for the end of a stationary period while tracking is paused. */
public final class StationaryMonitor {
    private StationaryMonitor() {}

    public static void start(Context context) {
        throw new UnsupportedOperationException("not yet: [device]");
    }

    public static void stop(Context context) {
        throw new UnsupportedOperationException("not yet: [device]");
    }
}
