package org.maplibre.android.maps;

import android.view.View;

/** Stand-in for a MapLibre view task posted to a map view: redraws the view. */
public class A_2 implements Runnable {
    public final int kind;
    public final View view;

    public A_2(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void run() {
        view.invalidate();
    }
}
