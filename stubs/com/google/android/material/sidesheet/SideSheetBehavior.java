package com.google.android.material.sidesheet;

import drag.DragHelper;

/** Stand-in for Material's SideSheetBehavior: its drag helper and its state (2 = settling). */
public class SideSheetBehavior {
    public DragHelper viewDragHelper;
    public int state;

    /** Sets the state the sheet is in. */
    public void setStateInternal(int state) {
        this.state = state;
    }
}
