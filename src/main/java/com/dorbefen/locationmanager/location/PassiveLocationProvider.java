/*
 * Keeps one shared low-rate location subscription whose updates arrive by broadcast at
 * PassiveLocationReceiver, and filters them. start registers a request built from the priority and
 * interval fields and creates a fresh metrics engine and filter from TSConfig. stop unregisters
 * the same PendingIntent and resets that state. Changing priority or interval while running goes
 * through restart, which is stop followed by start.
 */
package com.dorbefen.locationmanager.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;

import com.google.android.gms.location.LocationRequest;
import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.location.filter.LocationFilter;
import com.dorbefen.locationmanager.location.filter.LocationFilterPolicy;
import com.dorbefen.locationmanager.location.filter.LocationFilterResult;
import com.dorbefen.locationmanager.location.filter.LocationMetrics;
import com.dorbefen.locationmanager.location.filter.LocationMetricsEngine;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.util.Util;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.location.LocationClient;
import checks.RequestValueChecks;

import services.GeofenceMonitorProvider;

public class PassiveLocationProvider {

    public static final int NO_STATE = 0;

    /**
     * Last location that passed the filter; it is the reference fed to computeFor and is cleared
     * by stop.
     */
    public volatile Location lastLocation;
    public LocationMetricsEngine metricsEngine;
    public LocationFilter locationFilter;

    public static volatile PassiveLocationProvider instance;
    public final Context context;
    /**
     * Guards start and stop with compareAndSet, so repeated calls register or unregister at most
     * once per transition.
     */
    public final AtomicBoolean running = new AtomicBoolean(false);

    // 105 = NO_POWER
    public int priority = 105;
    public long interval = DEFAULT_INTERVAL_MS;
    public long fastestInterval = DEFAULT_FASTEST_INTERVAL_MS;
    public long maxWait = DEFAULT_MAX_WAIT_MS;

    public static final long DEFAULT_INTERVAL_MS = TimeUnit.MINUTES.toMillis(15);
    public static final long DEFAULT_FASTEST_INTERVAL_MS = TimeUnit.MINUTES.toMillis(5);
    public static final long DEFAULT_MAX_WAIT_MS = TimeUnit.MINUTES.toMillis(30);

    public PassiveLocationProvider(Context context) {
        // Holds the application context, which lasts as long as the process, since this object is
        // shared process-wide.
        this.context = context.getApplicationContext();
    }

    /**
     * The context of the first call creates the instance; later calls get the same object whatever
     * context they pass.
     */
    public static synchronized PassiveLocationProvider getInstance(Context context) {
        if (instance == null) {
            instance = new PassiveLocationProvider(context);
        }
        return instance;
    }

    /**
     * Each call builds an equal PendingIntent (same target, data URI and request code 0), which
     * lets stop remove the registration that start created.
     */
    public static PendingIntent getPendingIntent(Context context) {
        Intent intent = new Intent(context, PassiveLocationReceiver.class);
        intent.setData(Uri.parse("tslocationmanager://location/passive"));
        return PendingIntent.getBroadcast(context, 0, intent, Util.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public long getInterval() {
        return this.interval;
    }

    public int getPriority() {
        return this.priority;
    }

    /**
     * No-op when the value is unchanged; otherwise the new value takes effect at once through
     * restart if running, or at the next start.
     */
    public void setInterval(long interval) {
        if (this.interval != interval) {
            this.interval = interval;
            if (isRunning()) {
                restart();
            }
        }
    }

    public void setPriority(int priority) {
        if (this.priority != priority) {
            this.priority = priority;
            if (isRunning()) {
                restart();
            }
        }
    }

    public final void restart() {
        stop();
        start();
    }

    /**
     * Run a received passive location through the metrics engine + LocationFilter.
     * Returns true if the location passed the filter.
     */
    public boolean evaluateLocation(Location location) {
        // Null input is rejected, while a provider that was never started (engine and filter still
        // null) accepts everything.
        if (location == null) return false;
        LocationMetricsEngine me = metricsEngine;
        LocationFilter filter = locationFilter;
        if (me == null || filter == null) return true; // safety fallback

        LocationMetrics metrics = me.computeFor(location, lastLocation, 0.0);
        LocationFilterResult result = filter.evaluate(metrics);
        if (result.decision == LocationFilterResult.Decision.REJECTED) {
            TSLog.logger.warn(TSLog.warn("Passive REJECTED: " + location + " metrics=" + metrics + " → " + result));
            return false;
        }
        // Only accepted fixes become the reference, so a rejected outlier does not skew the
        // metrics for the next one.
        lastLocation = location;
        return true;
    }

    public boolean isRunning() {
        return running.get();
    }

    @SuppressLint("MissingPermission")
    public void start() {
        if (!running.compareAndSet(false, true)) {
            TSLog.logger.debug(TSLog.warn("PassiveLocationProvider already running"));
            return;
        }

        // Interval is logged in seconds, e.g. the 900000 ms default prints as 900s.
        TSLog.logger.info(TSLog.on("PassiveLocationProvider " + priorityName(priority) + " interval=" + interval / 1000 + "s"));

        TSConfig config = TSConfig.getInstance(context);
        metricsEngine = new LocationMetricsEngine(config.geo().filter);
        locationFilter = new LocationFilter(LocationFilter.Type.Tracking);
        locationFilter.configure(config);
        locationFilter.setPolicy(LocationFilterPolicy.Conservative);
        locationFilter.setAccuracyThreshold(0.0);

        LocationRequest request = LocationRequest.create();
        int priority = this.priority;
        // The priority is validated before being written straight into the request's priority
        // field.
        RequestValueChecks.checkPriority(priority);
        request.priority = priority;
        request.setInterval(interval);
        request.setFastestInterval(fastestInterval);
        request.setMaxWaitTime(maxWait);

        LocationClient client = GeofenceMonitorProvider.getClient(context);
        try {
            client.requestLocationUpdates(request, getPendingIntent(context));
        } catch (SecurityException e) {
            TSLog.logger.error(TSLog.error("PassiveLocationProvider SecurityException: " + e.getMessage()));
            running.set(false);
        }
    }

    public void stop() {
        if (!running.compareAndSet(true, false)) return;

        TSLog.logger.info(TSLog.off("PassiveLocationProvider"));
        LocationClient client = GeofenceMonitorProvider.getClient(context);
        client.removeLocationUpdates(getPendingIntent(context));
        if (metricsEngine != null) metricsEngine.reset();
        if (locationFilter != null) locationFilter.reset();
        lastLocation = null;
    }

    /**
     * Maps the four priority codes used here to names for logging; any other value prints as
     * UNKNOWN with the number.
     */
    public static String priorityName(int p) {
        switch (p) {
            case 100: return "HIGH_ACCURACY";
            case 102: return "BALANCED";
            case 104: return "LOW_POWER";
            case 105: return "NO_POWER";
            default: return "UNKNOWN(" + p + ")";
        }
    }
}
