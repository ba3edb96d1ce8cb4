package org.maplibre.android.maps;

import android.view.View;

/** Stand-in for a MapLibre view task posted to a map view: redraws the view. */
public class RedrawTask implements Runnable {
    public final int kind;
    public final View view;

    public RedrawTask(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void run() {
        view.invalidate();
    }
}
