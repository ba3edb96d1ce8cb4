package mapplugin;

import org.maplibre.android.snapshotter.MapSnapshotter;

/** Stand-in for the MapLibre Flutter plugin's map controller: the snapshot under way. */
public class MapController {
    public MapSnapshotter snapshotter;
}
