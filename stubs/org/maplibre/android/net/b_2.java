package org.maplibre.android.net;

import android.content.Context;

/** Stand-in for MapLibre's ConnectivityReceiver: watches connectivity while operations use it. */
public class b_2 {
    private static b_2 instance;
    /** Open activations. */
    public int activeCount;

    public static synchronized b_2 c(Context context) {
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }

    /** Deactivates once. */
    public synchronized void b() {
        if (activeCount > 0) {
            activeCount--;
        }
    }
}
