/*
 * Checks LocationFilter verdicts under its policies. run feeds fixes through one
 * LocationMetricsEngine, measuring each fix against the one before it. tracking builds a
 * Tracking-type filter from the test-mode config and the chosen policy. The tests cover a burst
 * that only Conservative rejects, PassThrough keeping only the accuracy rule, and the
 * Kalman-smoothed step chosen for the Odometer type.
 */
package com.dorbefen.locationmanager.location.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;

import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.config.edit.Editor;
import com.dorbefen.locationmanager.location.filter.LocationFilterResult.Decision;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationFilterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private TSConfig config;

    @Before
    public void setUp() {
        TSConfig.enterTestMode();
        config = TSConfig.getInstance(context);
    }

    @After
    public void tearDown() {
        TSConfig.clearTestFlags();
    }

    private static Location fix(double northMetres, float accuracy, long seconds) {
        Location location = new Location("gps");
        // Adds 111 195 m per degree of latitude, so northMetres sets the exact distance from the
        // origin.
        location.setLatitude(42.87 + northMetres / 111_195d);
        location.setLongitude(74.59);
        location.setAccuracy(accuracy);
        location.setTime(1_700_000_000_000L + seconds * 1000L);
        return location;
    }

    /** Runs the fixes in turn (each against the one before) and returns the last verdict. */
    private LocationFilterResult run(LocationFilter filter, Location... fixes) {
        // A fresh engine per call keeps one run's fixes out of the next.
        LocationMetricsEngine engine = new LocationMetricsEngine(config.geo().filter);
        LocationFilterResult result = null;
        Location prev = null;
        for (Location fix : fixes) {
            // The first fix is measured with no previous fix, and the returned verdict is the last
            // fix's.
            result = filter.evaluate(engine.computeFor(fix, prev, 0d));
            prev = fix;
        }
        return result;
    }

    private LocationFilter tracking(LocationFilterPolicy policy) {
        LocationFilter filter = new LocationFilter(LocationFilter.Type.Tracking);
        filter.configure(config);
        filter.setPolicy(policy);
        return filter;
    }

    @Test
    public void onlyTheConservativePolicyRejectsABurst() {
        // 40 m/s, under the speed limit, but 400 m within the 10 s burst window (limit 300 m)
        Location[] fixes = {fix(0, 10f, 0), fix(200, 10f, 5), fix(400, 10f, 10)};
        assertEquals(Decision.ACCEPTED, run(tracking(LocationFilterPolicy.Adjust), fixes).decision);
        assertEquals(Decision.REJECTED, run(tracking(LocationFilterPolicy.Conservative), fixes).decision);
    }

    @Test
    public void passThroughKeepsOnlyTheAccuracyRuleWhichZeroTurnsOff() {
        LocationFilter filter = tracking(LocationFilterPolicy.PassThrough);
        // 5 000 m in 10 s (500 m/s) passes under PassThrough, while the 500 m accuracy on the next
        // line is still refused.
        assertEquals(Decision.ACCEPTED, run(filter, fix(0, 10f, 0), fix(5000, 10f, 10)).decision);
        assertEquals(Decision.REJECTED, run(filter, fix(0, 10f, 0), fix(50, 500f, 10)).decision);
        // A threshold of 0 turns the accuracy rule off, so the same pair is then accepted.
        filter.setAccuracyThreshold(0d);
        assertEquals(Decision.ACCEPTED, run(filter, fix(0, 10f, 0), fix(50, 500f, 10)).decision);
    }

    @Test
    public void withKalmanOnTheSmoothedStepCounts() {
        Editor editor = config.edit();
        editor.geo().filter().setOdometerUseKalmanFilter(true);
        // The edit is committed before configure, so the new filter reads the Kalman setting.
        editor.commit();
        LocationFilter filter = new LocationFilter(LocationFilter.Type.Odometer);
        filter.configure(config);
        LocationFilterResult result = run(filter, fix(0, 20f, 0), fix(100, 20f, 10));
        assertEquals(result.metrics.smoothed, result.selectedDelta, 0d);
        // The smoothed step must be positive and shorter than the raw step of about 100 m.
        assertTrue(result.selectedDelta > 0d && result.selectedDelta < result.metrics.raw);
    }
}
