package org.maplibre.android.location;

import org.maplibre.android.maps.MapLibreMap;

/** Stand-in for MapLibre's LocationComponent: its camera animator coordinator and its map. */
public class LocationComponent {
    public LocationAnimatorCoordinator locationAnimatorCoordinator;
    public MapLibreMap mapLibreMap;
}
