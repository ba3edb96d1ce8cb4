package org.maplibre.android.camera;

/** Stand-in for MapLibre's CameraPosition, where the map camera looks from. */
public class CameraPosition {
}
