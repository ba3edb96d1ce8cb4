package androidx.fragment.app;

import android.app.SharedElementCallback;

/** Stand-in for androidx.fragment's Fragment: its enter transition callback. */
public class Fragment {
    public SharedElementCallback enterTransitionCallback;

    public SharedElementCallback getEnterTransitionCallback() {
        return enterTransitionCallback;
    }
}
