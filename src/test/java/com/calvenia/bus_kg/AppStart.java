package com.calvenia.bus_kg;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: launches MainActivity under Robolectric, the host here, and prints the state it reached. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void launchesMainActivity() {
        // setup() runs create, start and resume in turn.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("MainActivity of " + activity.getPackageName() + (activity.isResumed() ? " is RESUMED" : " did not resume"));
        // Fails unless RESUMED was reached. The print above reports the state either way.
        assertTrue(activity.isResumed());
    }
}
