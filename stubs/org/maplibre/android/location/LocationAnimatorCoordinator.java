package org.maplibre.android.location;

import org.maplibre.android.camera.CameraPosition;

/** Stand-in for MapLibre's LocationAnimatorCoordinator: where the camera animations start. */
public class LocationAnimatorCoordinator {
    public CameraPosition startPosition;
    public boolean northUp;

    /** Restarts the camera animations from position; northUp keeps the bearing at north. */
    public void resetAllCameraAnimations(CameraPosition position, boolean northUp) {
        // Stores only; MapLibre restarts the animations.
        this.startPosition = position;
        this.northUp = northUp;
    }
}
