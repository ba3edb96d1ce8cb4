package endicon;

import android.view.View;

/** Stand-in for Material's clear-text end icon: shows or hides its icon with an animation. */
public class ClearTextDelegate {
    public View icon;

    public void animateIcon(boolean show) {
        if (icon != null) {
            icon.animate().alpha(show ? 1f : 0f).start();
        }
    }
}
