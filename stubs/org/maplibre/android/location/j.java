package org.maplibre.android.location;

/** Stand-in for MapLibre's location camera state: a camera move under way and the camera mode. */
public class j {
    /** A camera move is under way. */
    public boolean j;
    /** Camera mode. */
    public int a_4;
}
