package sheet;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

/** Stand-in for Material's sheet settle runnable holder: posts the next settle step toward the target state. */
public class SettleTracker {
    public final SideSheetBehavior behavior;
    public boolean settlePosted;
    public int targetState;
    public View view;
    /** The settle step that is posted. */
    public Runnable settleStep;

    public SettleTracker(SideSheetBehavior behavior) {
        this.behavior = behavior;
    }

    public void continueSettling(int state) {
        targetState = state;
        if (!settlePosted && view != null && settleStep != null) {
            view.postOnAnimation(settleStep);
            settlePosted = true;
        }
    }
}
