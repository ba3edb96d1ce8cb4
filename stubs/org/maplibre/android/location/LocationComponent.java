package org.maplibre.android.location;

import org.maplibre.android.maps.MapLibreMap;

/** Stand-in for MapLibre's LocationComponent: its camera animator and its map. */
public class LocationComponent {
    public CameraAnimator locationAnimatorCoordinator;
    public MapLibreMap mapLibreMap;
}
