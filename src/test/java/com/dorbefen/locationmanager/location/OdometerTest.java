/*
 * Exercises Odometer together with LocationMetricsEngine. feed seeds the odometer's last location
 * with the first fix, has the engine compute metrics against that last location, and passes them
 * to evaluate, which accepts or rejects the step. Fixes lie due north of one origin at chosen
 * seconds, so distance and implied speed are exact. TSConfig test mode and a cleared
 * Odometer.sInstance isolate each test. A restart is simulated by resetting TSConfig statics and
 * building a new Odometer from the stored config.
 */
package com.dorbefen.locationmanager.location;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.location.Location;

import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.location.filter.LocationFilterResult;
import com.dorbefen.locationmanager.location.filter.LocationMetricsEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OdometerTest {
    /**
     * Metres in one degree of latitude. For example, 100 m north adds 100 / 111 195 ≈ 0.000899
     * degree.
     */
    private static final double METRES_PER_DEGREE = 111_195d;

    private final Context context = RuntimeEnvironment.getApplication();
    private Odometer odometer;
    private LocationMetricsEngine engine;

    @Before
    public void setUp() {
        TSConfig.enterTestMode();
        Odometer.sInstance = null;
        TSConfig config = TSConfig.getInstance(context);
        odometer = Odometer.getInstance(context);
        odometer.configure(config);
        engine = new LocationMetricsEngine(config.geo().filter);
    }

    @After
    public void tearDown() {
        TSConfig.clearTestFlags();
    }

    /** A fix the given metres north of the origin. */
    private static Location fix(double northMetres, float accuracy, long seconds) {
        Location location = new Location("gps");
        location.setLatitude(42.87 + northMetres / METRES_PER_DEGREE);
        location.setLongitude(74.59);
        location.setAccuracy(accuracy);
        // A fixed base time plus whole seconds, so the time between fixes is exactly the
        // difference of their seconds arguments.
        location.setTime(1_700_000_000_000L + seconds * 1000L);
        return location;
    }

    /** As tracking feeds the odometer: the first fix is its baseline. */
    private LocationFilterResult feed(Location location) {
        // On the first feed the fix becomes the baseline, so it is measured against itself and
        // adds no distance.
        if (odometer.getLastLocation() == null) odometer.setLastLocation(location);
        return odometer.evaluate(location, 1, engine.computeFor(location, odometer.getLastLocation(), 0d));
    }

    @Test
    public void addsTheDistanceOfAcceptedFixes() {
        feed(fix(0, 10f, 0));
        feed(fix(100, 10f, 20));
        feed(fix(200, 10f, 40));
        assertEquals(200d, odometer.getOdometer(), 1d);
        // 200 m from two accepted 100 m steps. The error of √200 ≈ 14.14 is consistent with
        // combining two 10 m accuracies as √(10² + 10²).
        assertEquals(Math.sqrt(200d), odometer.getOdometerError(), 0.01d);
    }

    @Test
    public void rejectsAFixPastTheAccuracyThreshold() {
        feed(fix(0, 10f, 0));
        // A 500 m accuracy is past the threshold, so the step is rejected and nothing is added.
        assertEquals(LocationFilterResult.Decision.REJECTED, feed(fix(100, 500f, 20)).decision);
        assertEquals(0d, odometer.getOdometer(), 0d);
    }

    @Test
    public void rejectsAFixWhoseImpliedSpeedIsPastTheMaximum() {
        feed(fix(0, 10f, 0));
        // 5 000 m in 10 s is 500 m/s, past the maximum speed. The rejected fix does not become the
        // new last location, so the next fix at 150 m is measured from the baseline, and 150 m in
        // 20 s passes.
        assertEquals(LocationFilterResult.Decision.REJECTED, feed(fix(5000, 10f, 10)).decision);
        assertEquals(0d, odometer.getOdometer(), 0d);
        feed(fix(150, 10f, 20));
        assertEquals(150d, odometer.getOdometer(), 1d);
    }

    @Test
    public void restoresItsTotalAfterARestart() {
        feed(fix(0, 10f, 0));
        feed(fix(150, 10f, 30));

        // Resetting TSConfig statics and the Odometer singleton is what stands in for a restart,
        // so the values below must come back from storage.
        TSConfig.resetStatics();
        Odometer.sInstance = null;
        Odometer restarted = Odometer.getInstance(context);
        restarted.configure(TSConfig.getInstance(context));
        assertEquals(150d, restarted.getOdometer(), 1d);
        // One accepted step with 10 m accuracy leaves an error of 10, and it survives the restart.
        assertEquals(10d, restarted.getOdometerError(), 0.01d);
        assertEquals(150d, TSConfig.getInstance(context).getOdometer(), 1d);
    }
}
