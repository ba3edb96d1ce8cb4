package org.maplibre.android.net;

import android.content.Context;

/** Stand-in for MapLibre's ConnectivityReceiver: watches connectivity while operations use it. */
public class ConnectivityReceiver {
    private static ConnectivityReceiver instance;
    /** Open activations. */
    public int activeCount;

    public static synchronized ConnectivityReceiver instance(Context context) {
        if (instance == null) {
            instance = new ConnectivityReceiver();
        }
        return instance;
    }

    /** Deactivates once. */
    public synchronized void deactivate() {
        if (activeCount > 0) {
            activeCount--;
        }
    }
}
