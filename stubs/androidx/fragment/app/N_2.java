package androidx.fragment.app;

import android.app.Activity;

/** Stand-in for androidx.fragment's FragmentActivity, a host of fragments. */
public class N_2 extends Activity {
    public void invalidateMenu() {
        invalidateOptionsMenu();
    }
}
