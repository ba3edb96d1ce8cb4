package androidx.fragment.app;

import android.app.Activity;

/** Stand-in for androidx.fragment's FragmentActivity, a host of fragments. */
public class FragmentActivity extends Activity {
    public void invalidateMenu() {
        invalidateOptionsMenu();
    }
}
