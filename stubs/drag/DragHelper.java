package drag;

import android.content.Context;
import android.view.View;
import android.widget.OverScroller;

/** Stand-in for androidx.customview's ViewDragHelper: settles a captured view along its scroller. */
public class DragHelper {
    public final OverScroller scroller;
    public View capturedView;

    public DragHelper(Context context) {
        scroller = new OverScroller(context);
    }

    /** Moves the captured view one step; false once it has come to rest. */
    public boolean continueSettling() {
        if (capturedView == null || !scroller.computeScrollOffset()) {
            return false;
        }
        capturedView.offsetLeftAndRight(scroller.getCurrX() - capturedView.getLeft());
        capturedView.offsetTopAndBottom(scroller.getCurrY() - capturedView.getTop());
        return !scroller.isFinished();
    }
}
