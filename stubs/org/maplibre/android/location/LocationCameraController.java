package org.maplibre.android.location;

/** Stand-in for MapLibre's LocationCameraController (the location camera state): a camera move under way and the camera mode. */
public class LocationCameraController {
    /** A camera move is under way. */
    public boolean isTransitioning;
    /** Camera mode. */
    public int cameraMode;
}
