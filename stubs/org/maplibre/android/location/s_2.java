package org.maplibre.android.location;

import org.maplibre.android.maps.MapLibreMap;

/** Stand-in for MapLibre's LocationComponent: its camera animator and its map. */
public class s_2 {
    public CameraAnimator k;
    public MapLibreMap a_4;
}
