package com.google.android.material.carousel;

import android.view.View;

/** Stand-in for Material's CarouselLayoutManager: the list view it lays out. */
public class CarouselLayoutManager {
    public View host;

    /** Lays the carousel out again. */
    public void requestLayout() {
        if (host != null) {
            host.requestLayout();
        }
    }
}
