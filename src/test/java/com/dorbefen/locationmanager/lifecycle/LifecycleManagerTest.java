/*
 * Checks that LifecycleManager reports the app as headless only once its last activity is
 * destroyed. A recreate and a pause/stop leave it not headless. The final destroy confirms
 * headless and fires exactly one change listener call, with true.
 */
package com.dorbefen.locationmanager.lifecycle;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.calvenia.bus_kg.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LifecycleManagerTest {
    @Test
    public void headlessOnlyOnceTheLastActivityIsDestroyed() {
        // Clearing the singleton makes getInstance build a fresh manager bound to this test's
        // application, with no state left from earlier tests.
        LifecycleManager.instance = null;
        LifecycleManager manager = LifecycleManager.getInstance(RuntimeEnvironment.getApplication());
        List<Boolean> changes = new ArrayList<>();
        manager.onHeadlessChange(changes::add);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling the main looper runs the work posted during setup before the recreate.
        shadowOf(getMainLooper()).idle();
        // A recreate destroys and rebuilds the activity, so this transient destroy must not count
        // as the last one.
        controller.recreate();
        controller.pause().stop();
        assertFalse(manager.isHeadlessConfirmed());

        controller.destroy();
        assertTrue(manager.isHeadlessConfirmed());
        assertEquals(Arrays.asList(true), changes);
    }
}
