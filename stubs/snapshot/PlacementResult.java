package snapshot;

import android.graphics.Bitmap;
import android.graphics.PointF;

/** Stand-in for MapLibre's chosen snapshot attribution placement. */
public class PlacementResult {
    public final Bitmap logo;
    public final PointF anchor;
    public final boolean shortText;

    public PlacementResult(Bitmap logo, PointF anchor, boolean shortText) {
        this.logo = logo;
        this.anchor = anchor;
        this.shortText = shortText;
    }
}
