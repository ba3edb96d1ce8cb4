package layout;

import android.view.View;

/** Stand-in for RecyclerView's ViewBoundsCheck.Callback: the parent's bounds and its children's. */
public interface ChildBoundsSource {
    int getParentStart();

    int getParentEnd();

    View getChildAt(int index);

    int getChildStart(View child);

    int getChildEnd(View child);
}
