package org.maplibre.android.maps;

import android.content.Context;
import android.widget.FrameLayout;

/** Stand-in for MapLibre's MapView, the view that shows a map. */
public class MapView extends FrameLayout {
    public MapView(Context context) {
        super(context);
    }
}
