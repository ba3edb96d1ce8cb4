package tracking;

/** Stand-in for MapLibre's LocationCameraController: the location component and the camera mode it applies. */
public class CameraTracker {
    public Object locationComponent;
    public int cameraMode;

    public void applyCameraMode(int mode) {
        cameraMode = mode;
    }
}
