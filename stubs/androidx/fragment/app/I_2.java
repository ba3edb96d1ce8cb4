package androidx.fragment.app;

import android.app.SharedElementCallback;

/** Stand-in for androidx.fragment's Fragment: its enter transition callback. */
public class I_2 {
    public SharedElementCallback enterTransitionCallback;

    public SharedElementCallback getEnterTransitionCallback() {
        return enterTransitionCallback;
    }
}
