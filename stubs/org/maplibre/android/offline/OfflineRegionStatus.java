package org.maplibre.android.offline;

/** Stand-in for MapLibre's OfflineRegionStatus, the download state of a region. */
public class OfflineRegionStatus {
}
