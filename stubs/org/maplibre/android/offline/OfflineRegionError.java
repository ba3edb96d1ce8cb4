package org.maplibre.android.offline;

/** Stand-in for MapLibre's OfflineRegionError, a download error of a region. */
public class OfflineRegionError {
}
