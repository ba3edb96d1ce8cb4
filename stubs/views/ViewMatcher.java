package views;

import android.view.View;

/** Stand-in for Flutter's view predicate. */
public interface ViewMatcher {
    boolean matches(View view);
}
