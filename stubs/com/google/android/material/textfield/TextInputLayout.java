package com.google.android.material.textfield;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/** Stand-in for Material's TextInputLayout: the inner view it lays out again. */
public class TextInputLayout extends LinearLayout {
    public View e;

    public TextInputLayout(Context context) {
        super(context);
    }
}
