/*
 * Keeps a running travelled distance and its error estimate in a single process-wide instance, and
 * mirrors both to private shared preferences along with the last accepted location. A location
 * filter decides which samples count; evaluate adds its accepted positive deltas and moves the
 * baseline. configure must run first, because it restores the saved totals and baseline and seeds
 * the filter's accumulated accuracy from them. Mutating methods share one lock on the instance and
 * each ends by writing the current state back to storage.
 */
package com.dorbefen.locationmanager.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.SystemClock;

import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.config.state.LocationFilterState;
import com.dorbefen.locationmanager.location.filter.LocationFilter;
import com.dorbefen.locationmanager.location.filter.LocationFilterResult;
import com.dorbefen.locationmanager.location.filter.LocationMetrics;
import com.dorbefen.locationmanager.location.filter.LocationMetricsEngine;
import com.dorbefen.locationmanager.logger.TSLog;

import java.util.Locale;

/**
 * Process-wide odometer coordinator.
 *
 * <ul>
 *   <li>{@link #getInstance(Context)} — returns the singleton.</li>
 *   <li>{@link #configure(TSConfig)} — loads persisted state and configures the filter; only the first call has effect.</li>
 *   <li>{@link #evaluate(Location, int, LocationMetrics)} — runs the filter and accumulates accepted distance.</li>
 *   <li>{@link #reset()}, {@link #setOdometer(double)} — reset or override the accumulated distance.</li>
 *   <li>{@link #onResumeFromStationary(Location, Location, double)} — forwarded to the filter.</li>
 * </ul>
 *
 * <p>Distance and error are persisted as float bits; the last location is persisted field by field.</p>
 */
public final class Odometer {

    public static final String PREFS_NAME = "ts_odometer";
    public static final String KEY_ODOMETER = "odometer";
    public static final String KEY_ODOMETER_ERROR = "odometer_error";
    public static final String KEY_LAST_LAT = "last_lat";
    public static final String KEY_LAST_LON = "last_lon";
    public static final String KEY_LAST_ACC = "last_acc";
    public static final String KEY_LAST_TIME = "last_time";
    public static final String KEY_LAST_BEARING = "last_bearing";
    public static final String KEY_LAST_SPEED = "last_speed";

    /**
     * Volatile so that a thread reading it outside the lock in getInstance sees a fully built
     * instance.
     */
    public static volatile Odometer sInstance;

    public final Context context;
    public final SharedPreferences preferences;
    public final LocationFilter filter;

    /**
     * Volatile so that the unsynchronized getters see the latest totals written under the lock.
     */
    public volatile double odometer = 0d;
    public volatile double odometerError = 0d;

    public volatile Location lastLocation;
    public LocationMetricsEngine metricsEngine;
    public volatile boolean configured;

    public Odometer(Context context) {
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        filter = new LocationFilter(LocationFilter.Type.Odometer);
    }

    /**
     * Double-checked creation: the unlocked read skips the lock once the instance exists, and the
     * second read inside the lock stops two racing callers from each building one.
     */
    public static Odometer getInstance(Context context) {
        Odometer result = sInstance;
        if (result == null) {
            synchronized (Odometer.class) {
                result = sInstance;
                if (result == null) {
                    sInstance = result = new Odometer(context.getApplicationContext());
                }
            }
        }
        return result;
    }

    /**
     * Only the first call restores saved state and configures the filter; later calls return at
     * once, so a changed config passed afterwards never reaches the filter.
     */
    public void configure(TSConfig config) {
        if (configured) {
            return;
        }
        configured = true;
        loadState();
        filter.configure(config);
    }

    /**
     * Writes the current totals and baseline back to preferences.
     */
    public synchronized void applyConfig(LocationFilterState next) {
        persistState();
    }

    public synchronized void setMetricsEngine(LocationMetricsEngine engine) {
        metricsEngine = engine;
    }

    /**
     * Adds a positive distance and its accuracy to the running totals; non-positive distances are ignored.
     */
    public final synchronized void addDistance(double distance, float accuracy) {
        // Zero and negative distances return before anything changes, so neither the total nor the
        // filter's accuracy accumulator moves.
        if (distance <= 0d) {
            return;
        }
        odometer += distance;
        filter.accumulateAccuracy(accuracy);
        // The error is the square root of the filter's accumulated value, the same quantity
        // loadState seeds with error squared; for example a saved error of 5 seeds 25, which reads
        // back as 5 until more accuracy is added. Unlike evaluate, this path neither moves the
        // baseline nor persists.
        odometerError = Math.sqrt(filter.getAccumulatedAccuracySquared());
    }

    /**
     * Returns the filter outcome. The baseline only changes when the result is not REJECTED
     * and its selected delta is positive.
     */
    public synchronized LocationFilterResult evaluate(
            Location location,
            int locationTypeMask,
            LocationMetrics metrics) {
        // A missing location or metrics object is rejected with reason "invalid" and fresh
        // metrics, without consulting the filter.
        if (location == null || metrics == null) {
            return LocationFilterResult.reject("invalid", new LocationMetrics());
        }
        LocationFilterResult result = filter.evaluate(metrics);
        if (result.decision == LocationFilterResult.Decision.REJECTED) {
            return result;
        }
        // An accepted result whose delta is zero or negative leaves distance, error, baseline and
        // storage untouched.
        if (result.selectedDelta > 0d) {
            odometer += result.selectedDelta;
            filter.accumulateAccuracy(metrics.accuracyCurrent);
            odometerError = Math.sqrt(filter.getAccumulatedAccuracySquared());
            // Stores a copy so that later changes to the caller's Location object cannot shift the
            // baseline.
            lastLocation = copyLocation(location);
            persistState();
        }
        return result;
    }

    public synchronized void onMotionChange(boolean isMoving) {
        if (filter != null) {
            filter.onMotionChange(isMoving);
        }
    }

    public synchronized void onResumeFromStationary(Location before, Location after, double selectedDelta) {
        if (filter != null) {
            filter.onResumeFromStationary(before, after, selectedDelta);
        }
    }

    /**
     * Zeroes the totals and the filter but keeps lastLocation, so the next sample is still
     * measured from the old baseline.
     */
    public synchronized void reset() {
        odometer = 0d;
        odometerError = 0d;
        if (filter != null) {
            filter.reset();
        }
        persistState();
    }

    /**
     * Clears odometer and filter state.
     */
    public synchronized void resetOdometerState() {
        // Unlike reset, this also drops the baseline, so persistState removes the saved location
        // keys.
        odometer = 0d;
        odometerError = 0d;
        lastLocation = null;
        if (filter != null) {
            filter.reset();
        }
        persistState();
    }

    public synchronized void setOdometer(double value) {
        // Negative values clamp to zero: -12.5 gives 0, 300.0 stays 300.0. The error and baseline
        // are cleared as well.
        odometer = Math.max(0d, value);
        lastLocation = null;
        odometerError = 0d;
        if (filter != null) {
            filter.reset();
        }
        persistState();
    }

    /**
     * Seeds lastLocation without advancing distance.
     */
    public synchronized void setLastLocation(Location location) {
        // Changes only the baseline; the distance total is rewritten unchanged.
        lastLocation = copyLocation(location);
        persistState();
    }

    /**
     * Clears the persisted odometer location baseline without discarding previously accumulated distance.
     */
    public synchronized void clearLastLocation() {
        lastLocation = null;
        // Only the location keys are removed; the saved distance and error keep their last written
        // values.
        preferences.edit()
                .remove(KEY_LAST_LAT)
                .remove(KEY_LAST_LON)
                .remove(KEY_LAST_ACC)
                .remove(KEY_LAST_TIME)
                .remove(KEY_LAST_BEARING)
                .remove(KEY_LAST_SPEED)
                .apply();
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public double getOdometer() {
        return odometer;
    }

    public double getOdometerError() {
        return odometerError;
    }

    /**
     * Returns a header line plus one data row. Absent fields print as NaN through StringBuilder's
     * double and float formatting, and time prints 0 when there is no baseline.
     */
    public synchronized String exportDiagnosticsCsvRow() {
        StringBuilder csv = new StringBuilder();
        csv.append("odometer,odometerError,lastLat,lastLon,lastAcc,lastSpeed,lastBearing,lastTime\n");
        double lat = lastLocation != null ? lastLocation.getLatitude() : Double.NaN;
        double lon = lastLocation != null ? lastLocation.getLongitude() : Double.NaN;
        float acc = lastLocation != null && lastLocation.hasAccuracy() ? lastLocation.getAccuracy() : Float.NaN;
        float speed = lastLocation != null && lastLocation.hasSpeed() ? lastLocation.getSpeed() : Float.NaN;
        float bearing = lastLocation != null && lastLocation.hasBearing() ? lastLocation.getBearing() : Float.NaN;
        long time = lastLocation != null ? lastLocation.getTime() : 0L;
        csv.append(odometer).append(',')
                .append(odometerError).append(',')
                .append(lat).append(',')
                .append(lon).append(',')
                .append(acc).append(',')
                .append(speed).append(',')
                .append(bearing).append(',')
                .append(time).append('\n');
        return csv.toString();
    }

    public final void loadState() {
        // Totals are stored as float bits, so they lose precision compared with the in-memory
        // double: above 16,777,216 metres a float cannot hold every whole number.
        odometer = Float.intBitsToFloat(preferences.getInt(KEY_ODOMETER, Float.floatToIntBits(0f)));
        odometerError = Float.intBitsToFloat(preferences.getInt(KEY_ODOMETER_ERROR, Float.floatToIntBits(0f)));
        // A baseline is restored only when both coordinates are present; otherwise it stays null
        // even if other location keys remain.
        if (preferences.contains(KEY_LAST_LAT) && preferences.contains(KEY_LAST_LON)) {
            Location location = new Location("persisted");
            // Coordinates use raw long bits, so the full double value restored here matches what
            // persistState wrote.
            location.setLatitude(Double.longBitsToDouble(preferences.getLong(KEY_LAST_LAT, 0L)));
            location.setLongitude(Double.longBitsToDouble(preferences.getLong(KEY_LAST_LON, 0L)));
            // Keys that were never written leave the matching field unset, so hasAccuracy,
            // hasSpeed and hasBearing report false for them.
            if (preferences.contains(KEY_LAST_ACC)) {
                location.setAccuracy(Float.intBitsToFloat(preferences.getInt(KEY_LAST_ACC, 0)));
            }
            if (preferences.contains(KEY_LAST_SPEED)) {
                location.setSpeed(Float.intBitsToFloat(preferences.getInt(KEY_LAST_SPEED, 0)));
            }
            if (preferences.contains(KEY_LAST_BEARING)) {
                location.setBearing(Float.intBitsToFloat(preferences.getInt(KEY_LAST_BEARING, 0)));
            }
            if (preferences.contains(KEY_LAST_TIME)) {
                location.setTime(preferences.getLong(KEY_LAST_TIME, 0L));
                // Elapsed-realtime nanos are not saved, so the current clock value is used
                // whenever a saved wall-clock time exists.
                location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            }
            lastLocation = location;
        } else {
            lastLocation = null;
        }
        if (filter != null) {
            // Seeds the filter with error squared, or zero when the restored error is not
            // positive, so that later accuracy adds onto the restored error.
            filter.seedAccumulatedAccuracySquared(odometerError > 0d ? odometerError * odometerError : 0d);
        }
    }

    public final void persistState() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_ODOMETER, Float.floatToIntBits((float) odometer));
        editor.putInt(KEY_ODOMETER_ERROR, Float.floatToIntBits((float) odometerError));
        // Logs the totals on every write, including writes that change only the baseline.
        TSLog.logger.info(TSLog.info(String.format(Locale.US, "Update odometer: %.2f (± %.2fm)", odometer, odometerError)));
        if (lastLocation != null) {
            // Coordinates are written as raw bits to keep every bit of the double.
            editor.putLong(KEY_LAST_LAT, Double.doubleToRawLongBits(lastLocation.getLatitude()));
            editor.putLong(KEY_LAST_LON, Double.doubleToRawLongBits(lastLocation.getLongitude()));
            // Optional fields are written only when the Location carries them, which matches the
            // contains checks in loadState.
            if (lastLocation.hasAccuracy()) {
                editor.putInt(KEY_LAST_ACC, Float.floatToIntBits(lastLocation.getAccuracy()));
            }
            if (lastLocation.hasSpeed()) {
                editor.putInt(KEY_LAST_SPEED, Float.floatToIntBits(lastLocation.getSpeed()));
            }
            if (lastLocation.hasBearing()) {
                editor.putInt(KEY_LAST_BEARING, Float.floatToIntBits(lastLocation.getBearing()));
            }
            editor.putLong(KEY_LAST_TIME, lastLocation.getTime());
        } else {
            // With no baseline, every location key is removed so loadState restores null.
            editor.remove(KEY_LAST_LAT)
                    .remove(KEY_LAST_LON)
                    .remove(KEY_LAST_ACC)
                    .remove(KEY_LAST_SPEED)
                    .remove(KEY_LAST_BEARING)
                    .remove(KEY_LAST_TIME);
        }
        // apply commits in memory at once and writes to disk in the background, so a failed disk
        // write is not reported here.
        editor.apply();
    }

    public static Location copyLocation(Location location) {
        // Uses Location's copy constructor, which copies every field into a new object.
        return new Location(location);
    }
}
