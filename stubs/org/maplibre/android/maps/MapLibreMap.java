package org.maplibre.android.maps;

import org.maplibre.android.camera.CameraPosition;

/** Stand-in for MapLibre's MapLibreMap: the map's camera position. */
public class MapLibreMap {
    public CameraPosition cameraPosition;

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** Stand-in for MapLibre's MapLibreMap.CancelableCallback, told when a camera move ends. */
    public interface CancelableCallback {
        void onCancel();

        void onFinish();
    }
}
