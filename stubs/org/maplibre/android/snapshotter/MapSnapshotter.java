package org.maplibre.android.snapshotter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import app.work.SnapshotFailureHandler;
import app.work.SnapshotReadyHandler;

import listutil.ListJoiner;

/** Stand-in for MapLibre's MapSnapshotter: its context, its ready and failure handlers, and the attribution text. */
public class MapSnapshotter {
    public final Context context;
    public SnapshotReadyHandler callback;
    public SnapshotFailureHandler errorHandler;

    public MapSnapshotter(Context context) {
        this.context = context;
    }

    /** A measured attribution view: all attributions, or only the first one for the short form. */
    public TextView createTextView(MapSnapshot snapshot, boolean shortText, float scale) {
        String[] attributions = snapshot.getAttributions();
        TextView view = new TextView(context);
        view.setText(shortText && attributions.length > 0 ? attributions[0] : ListJoiner.join(attributions));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10 * scale);
        view.setTextColor(Color.DKGRAY);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }
}
