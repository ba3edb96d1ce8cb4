package org.maplibre.android.maps;

/** Stand-in for MapLibre's MapLibreMap.CancelableCallback, told when a camera move ends. */
public interface p {
    void onCancel();

    void onFinish();
}
