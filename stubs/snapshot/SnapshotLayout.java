package snapshot;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.widget.TextView;

/** Stand-in for MapLibre's snapshot logo and attribution layout. */
public class SnapshotLayout {
    public Bitmap snapshot;
    public Bitmap logo;
    public Bitmap logoIcon;
    public TextView longTextView;
    public TextView shortTextView;
    public float margin;
    public boolean shortText;

    /** Where the text's top-left goes so that it sits in the bottom-right corner, margin away from the edges. */
    public static PointF textPosition(Bitmap snapshot, TextView text, float margin) {
        return new PointF(snapshot.getWidth() - text.getMeasuredWidth() - margin,
                snapshot.getHeight() - text.getMeasuredHeight() - margin);
    }
}
