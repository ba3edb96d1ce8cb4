package com.google.android.material.button;

import android.content.Context;
import android.widget.Button;

/** Stand-in for Material's MaterialButton. */
public class MaterialButton extends Button {
    public MaterialButton(Context context) {
        super(context);
    }

    /** Lays the button out again, as its icon placement depends on its size. */
    public static void relayout(MaterialButton button) {
        button.requestLayout();
    }
}
