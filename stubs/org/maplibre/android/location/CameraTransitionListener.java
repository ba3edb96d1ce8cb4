package org.maplibre.android.location;

/**
 * Stand-in for MapLibre's LocationComponent camera-transition listener (an
 * OnLocationCameraTransitionListener): the location component, and the camera mode it was told
 * a transition finished in.
 */
public class CameraTransitionListener {
    public LocationComponent locationComponent;
    public int cameraMode;

    public void onLocationCameraTransitionFinished(int cameraMode) {
        this.cameraMode = cameraMode;
    }
}
