/*
 * Runs the process-wide location logic as a single instance, holding the application context.
 * Tracking starts with startTracking, which registers one broadcast receiver and requests fused
 * updates. Tracking batches go to a single worker thread; each fix passes through
 * onTrackingLocation, which drops duplicates, filters, and either detects movement or refreshes
 * the stationary anchor and the stop timer. handleMotionChange commits the state, and record emits
 * events and hands the fix to LocationTriggerDispatcher. One-shot requests register in the pending
 * set through requestSample and leave it through finished. Watches share one PendingIntent and
 * receive each fix straight from the receiver.
 */
package com.dorbefen.locationmanager.location;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;

import app.callback.ArgumentRunner;
import app.callback.CallbackAdapter;
import app.location.LocationClient;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.adapter.callback.TSLocationCallback;
import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.config.state.GeoState;
import com.dorbefen.locationmanager.core.LocationTriggerDispatcher;
import com.dorbefen.locationmanager.event.EventManager;
import com.dorbefen.locationmanager.event.LocationErrorEvent;
import com.dorbefen.locationmanager.event.LocationEvent;
import com.dorbefen.locationmanager.event.LocationUpdate;
import com.dorbefen.locationmanager.event.MotionChangeEvent;
import com.dorbefen.locationmanager.location.filter.LocationFilter;
import com.dorbefen.locationmanager.location.filter.LocationFilterResult;
import com.dorbefen.locationmanager.location.filter.LocationMetrics;
import com.dorbefen.locationmanager.location.filter.LocationMetricsEngine;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.util.TSEventBus;
import com.dorbefen.locationmanager.util.Util;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import locationapi.CurrentLocationRequest;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import services.GeofenceMonitorProvider;
import tasks.TaskExecutors;
import tasks.TaskImpl;

/**
 * Owns the fused location requests: tracking updates with the motion state (moving until no fix
 * leaves the stationary radius for stopTimeout minutes, stationary until one does), current and
 * last position, and watches.
 */
public final class TSLocationManager {
    /**
     * Both actions go to the same receiver, which routes by action. The same strings also give the
     * PendingIntents used for requesting updates and for removing them.
     */
    public static final String ACTION_LOCATION = "com.dorbefen.locationmanager.LOCATION";
    public static final String ACTION_WATCH = "com.dorbefen.locationmanager.WATCH";
    /** Error codes of a location request. */
    public static final int ERROR_LOCATION_UNAVAILABLE = 0;
    /**
     * Reported when a one-shot request's timeout passes with no sample collected.
     */
    public static final int ERROR_TIMEOUT = 408;

    /**
     * Volatile so the double-checked read in getInstance never sees a partly built manager.
     */
    private static volatile TSLocationManager instance;

    public final Context context;
    /**
     * Guarded by its own monitor rather than the manager's. As a set it keeps one entry per
     * request, even though requestSample adds the request again for every sample; insertion order
     * fixes the order in which deliverSingleLocationResult walks it.
     */
    private final Set<SingleLocationRequest> pending = new LinkedHashSet<>();
    private final List<TSWatchPositionRequest> watches = new ArrayList<>();
    /**
     * A single thread, so tracking batches are processed one after another in arrival order.
     */
    private final ExecutorService trackingWorker = Executors.newSingleThreadExecutor();
    /**
     * Posted on the UI handler, then hops to the thread pool to run the synchronized stop check.
     * The same Runnable instance must be used so removeCallbacks can cancel it.
     */
    private final Runnable stopTimer = () -> BackgroundGeolocation.getThreadPool().execute(this::onStopTimeout);
    private BroadcastReceiver receiver;
    private volatile boolean tracking;
    /**
     * Only fixes that passed the filter, or fixes committed by a motion change. Volatile because
     * getLastGoodLocationNow reads it without the lock.
     */
    private volatile Location lastGoodLocation;
    /**
     * The last raw fix, kept for the identical-location check even if the filter rejected it.
     */
    private Location lastFix;
    /**
     * The centre of the stationary radius. While moving, the stop timer restarts only when a fix
     * leaves this circle; while stationary, leaving it means motion.
     */
    private Location anchor;
    private LocationMetricsEngine metricsEngine;
    private LocationFilter filter;

    private TSLocationManager(Context context) {
        this.context = context;
    }

    public static TSLocationManager getInstance(Context context) {
        TSLocationManager result = instance;
        if (result == null) {
            synchronized (TSLocationManager.class) {
                result = instance;
                if (result == null) {
                    // Keeps the application context, so the singleton does not hold on to the
                    // caller's Activity or Service.
                    instance = result = new TSLocationManager(context.getApplicationContext());
                }
            }
        }
        return result;
    }

    public interface LocationCallback {
        void onLocation(Location location);

        void onFailure(String error);
    }

    /** Milliseconds since the fix was taken. */
    public static long locationAge(Location location) {
        // Negative if the fix's timestamp is ahead of the device clock.
        return System.currentTimeMillis() - location.getTime();
    }

    private LocationClient client() {
        return GeofenceMonitorProvider.getClient(context);
    }

    private PendingIntent pendingIntent(String action) {
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        // The action, package and request code 0 are the same on every call, so each call yields
        // an equal PendingIntent. That is why removeLocationUpdates can match the one used to
        // request.
        return PendingIntent.getBroadcast(context, 0, intent, Util.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /** Fused results arrive as broadcasts to this receiver, registered while the process runs. */
    private synchronized void registerReceiver() {
        // Idempotent: tracking and watches both call this, and only the first call registers.
        if (receiver != null) return;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                LocationResult result = LocationResult.extractResult(intent);
                // Broadcasts without a location result are ignored.
                if (result == null) return;
                if (ACTION_WATCH.equals(intent.getAction())) {
                    // Watch fixes skip the tracking worker and go to the watches on the receiver's
                    // thread.
                    for (Location location : result.locations) onWatchLocation(location);
                } else {
                    // One worker, so the batches are handled in the order they came.
                    trackingWorker.execute(new ArgumentRunner(TSLocationManager.this, 24, result));
                }
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_LOCATION);
        filter.addAction(ACTION_WATCH);
        // Not exported, so only broadcasts from this app reach it.
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    // ---------------------------------------------------------------------
    // Tracking
    // ---------------------------------------------------------------------

    /** Requests fused updates per the geolocation config; fixes come back through TrackingService.deliverLocations. */
    public synchronized void startTracking() {
        TSConfig config = TSConfig.getInstance(context);
        GeoState geo = config.geo();
        Odometer odometer = Odometer.getInstance(context);
        odometer.configure(config);
        // The odometer's metrics engine is created once and then kept across restarts, while
        // tracking's own engine and filter below are rebuilt on each start.
        if (odometer.metricsEngine == null) odometer.setMetricsEngine(new LocationMetricsEngine(geo.filter));
        metricsEngine = new LocationMetricsEngine(geo.filter);
        filter = new LocationFilter(LocationFilter.Type.Tracking);
        filter.configure(config);
        registerReceiver();
        // Set before the request is made, because onTrackingLocation drops every fix while this is
        // false.
        tracking = true;
        LocationRequest request = LocationRequest.create();
        request.priority = geo.androidDesiredAccuracy();
        request.setInterval(geo.locationUpdateInterval);
        request.setFastestInterval(geo.fastestLocationUpdateInterval);
        // Fused updates are spaced by at least distanceFilter metres, besides the intervals.
        request.setSmallestDisplacement(geo.distanceFilter);
        TSLog.logger.info(TSLog.on("Location updates: priority=" + request.priority + " distanceFilter=" + geo.distanceFilter + "m"));
        client().requestLocationUpdates(request, pendingIntent(ACTION_LOCATION));
    }

    public synchronized void stopTracking() {
        // Stopping twice does nothing.
        if (!tracking) return;
        tracking = false;
        TSLog.logger.info(TSLog.off("Location updates"));
        client().removeLocationUpdates(pendingIntent(ACTION_LOCATION));
        BackgroundGeolocation.getUiHandler().removeCallbacks(stopTimer);
        // With the anchor cleared, the first accepted fix while stationary counts as leaving the
        // radius and switches the state to moving.
        anchor = null;
    }

    public boolean isTracking() {
        return tracking;
    }

    /** A tracking fix: filtered, added to the odometer and recorded, or used to detect motion while stationary. */
    public synchronized void onTrackingLocation(Location location) {
        if (!tracking || location == null) return;
        TSConfig config = TSConfig.getInstance(context);
        GeoState geo = config.geo();
        Location last = lastFix;
        // A fix with the same timestamp and the same coordinates as the previous raw fix is
        // dropped, unless identical locations are allowed.
        if (!geo.allowIdenticalLocations && last != null && last.getTime() == location.getTime()
                && last.getLatitude() == location.getLatitude() && last.getLongitude() == location.getLongitude()) {
            return;
        }
        lastFix = location;
        // Metrics are measured against the last accepted fix, not the last raw one.
        LocationMetrics metrics = metricsEngine.computeFor(location, lastGoodLocation, geo.distanceFilter);
        LocationFilterResult verdict = filter.evaluate(metrics);
        if (verdict.decision == LocationFilterResult.Decision.REJECTED) {
            TSLog.logger.debug(TSLog.warn("Location rejected: " + verdict));
            return;
        }
        lastGoodLocation = location;
        TSEventBus.get().emit("locationUpdate", new LocationUpdate(location, config.getIsMoving()));
        // While stationary, fixes are neither recorded nor counted by the odometer. One farther
        // than stationaryRadius from the anchor (e.g. 40 m with a 25 m radius) switches the state
        // to moving.
        if (!config.getIsMoving()) {
            if (anchor == null || location.distanceTo(anchor) > geo.stationaryRadius) {
                handleMotionChange(location, true);
            }
            return;
        }
        // Example: with a 25 m radius and stopTimeout 5, a fix 30 m from the anchor becomes the
        // new anchor and restarts the 5-minute timer. If five minutes pass with every fix inside
        // the circle, the timer fires.
        if (anchor == null || location.distanceTo(anchor) > geo.stationaryRadius) {
            anchor = location;
            scheduleStopTimer();
        }
        // The odometer measures from its own last location with its own engine, independent of the
        // filter's reference fix.
        Odometer.getInstance(context).evaluate(location, TSLocation.TYPE_TRACKING, odometerMetrics(location));
        record(location, TSLocation.TYPE_TRACKING);
    }

    private LocationMetrics odometerMetrics(Location location) {
        Odometer odometer = Odometer.getInstance(context);
        return odometer.metricsEngine.computeFor(location, odometer.getLastLocation(), TSConfig.getInstance(context).geo().distanceFilter);
    }

    /** Commits a motion state at this fix and tells the listeners ("motionchange" and "location"). */
    public synchronized void handleMotionChange(Location location, boolean isMoving) {
        TSConfig config = TSConfig.getInstance(context);
        // The state is committed and propagated even when location is null.
        config.setIsMoving(isMoving);
        Odometer odometer = Odometer.getInstance(context);
        odometer.onMotionChange(isMoving);
        if (metricsEngine != null) metricsEngine.onMotionChange(isMoving);
        // With no fix, nothing is recorded and the anchor and stop timer are left as they were.
        if (location == null) return;
        lastGoodLocation = location;
        lastFix = location;
        anchor = location;
        if (isMoving) {
            // The first moving fix only seeds the odometer, so no distance is added from an
            // unknown start point.
            if (odometer.getLastLocation() == null) odometer.setLastLocation(location);
            else odometer.evaluate(location, TSLocation.TYPE_MOTIONCHANGE, odometerMetrics(location));
            scheduleStopTimer();
        } else {
            BackgroundGeolocation.getUiHandler().removeCallbacks(stopTimer);
        }
        record(location, TSLocation.TYPE_MOTIONCHANGE);
    }

    /** Fetches a fix for a motion change, falling back to the last good one. */
    public void requestMotionChange(final boolean isMoving) {
        GeoState geo = TSConfig.getInstance(context).geo();
        // locationTimeout is in seconds and is converted to milliseconds for the request.
        CurrentLocationRequest request = new CurrentLocationRequest(0L, 2, geo.androidDesiredAccuracy(), geo.locationTimeout * 1000L, false, 0, null, null);
        TaskImpl task = client().getCurrentLocation(request, null);
        // A null fix falls back to lastGoodLocation, and if that is null too, only the state
        // changes.
        task.addOnSuccessListener(TaskExecutors.DEFAULT, location -> handleMotionChange(location != null ? (Location) location : lastGoodLocation, isMoving));
        task.addOnFailureListener(error -> handleMotionChange(lastGoodLocation, isMoving));
    }

    /** activity.disableStopDetection changed: the stop timer follows it while moving. */
    public synchronized void onStopDetectionChange() {
        // Rescheduling cancels any pending timer, so enabling disableStopDetection stops it and
        // disabling it starts a fresh countdown.
        if (tracking && TSConfig.getInstance(context).getIsMoving()) scheduleStopTimer();
    }

    private void scheduleStopTimer() {
        // Cancelled first, so at most one stop timer is ever pending.
        BackgroundGeolocation.getUiHandler().removeCallbacks(stopTimer);
        TSConfig config = TSConfig.getInstance(context);
        long minutes = config.geo().stopTimeout;
        if (config.activity().disableStopDetection || minutes <= 0) return;
        // stopTimeout is in minutes, e.g. 5 gives 300000 ms. A value of 0 or less, or disabled
        // stop detection, leaves no timer.
        BackgroundGeolocation.getUiHandler().postDelayed(stopTimer, minutes * 60_000L);
    }

    private synchronized void onStopTimeout() {
        // Checked again because tracking may have stopped or the state changed between posting the
        // timer and running it.
        if (tracking && TSConfig.getInstance(context).getIsMoving()) {
            TSLog.logger.info(TSLog.notice("stopTimeout elapsed: stationary"));
            handleMotionChange(lastGoodLocation, false);
        }
    }

    /** Records a fix: "location" to the listeners, a MotionChangeEvent for type 0, then persistence and sync. */
    private void record(Location location, int type) {
        TSLocation tsLocation = new TSLocation(context, type, location);
        try {
            LocationEvent event = LocationEvent.buildWithTSLocation(tsLocation);
            EventManager.getInstance(context).emit("location", event);
            if (type == TSLocation.TYPE_MOTIONCHANGE) {
                // Only motion-change fixes also go to the EventBus, after the "location"
                // listeners.
                EventBus.getDefault().post(new MotionChangeEvent(event));
            }
        } catch (JSONException e) {
            TSLog.logger.error(TSLog.error(e.getMessage()), e);
        }
        // Passes false, as opposed to the true that deliverSingleLocation passes when a one-shot
        // request asks to persist.
        LocationTriggerDispatcher.getInstance(context).handleLocation(tsLocation, false);
    }

    /** The last fix that tracking accepted, or null. */
    public Location getLastGoodLocationNow() {
        return lastGoodLocation;
    }

    // ---------------------------------------------------------------------
    // Last, current and watched positions
    // ---------------------------------------------------------------------

    /** The cached fix of the fused provider, without asking for a new one. */
    public void getLastLocation(LocationCallback callback) {
        LocationCallbackAdapter adapter = new LocationCallbackAdapter(this, callback);
        TaskImpl task = client().getLastLocation();
        task.addOnSuccessListener(TaskExecutors.DEFAULT, adapter);
        task.addOnFailureListener(adapter);
    }

    public void onLocationResult(LocationCallback callback, Location location) {
        if (location == null) {
            // An empty cache is reported as a failure, not as a null fix.
            callback.onFailure("No last location");
        } else {
            callback.onLocation(location);
        }
    }

    public void onLocationError(LocationCallback callback, Exception error) {
        callback.onFailure(error.getMessage());
    }

    public void getCurrentPosition(SingleLocationRequest request) {
        request.start(this);
    }

    /** The requests still waiting for samples. */
    public List<SingleLocationRequest> pending() {
        synchronized (pending) {
            // A copy taken under the set's lock, so callers can iterate while onSample, through
            // finished, removes requests from the set.
            return new ArrayList<>(pending);
        }
    }

    /** Asks the device for one more sample for the request. */
    void requestSample(SingleLocationRequest request, long durationMillis) {
        // A desiredAccuracy in (0, 100] asks with priority 100; e.g. 50 does, while 0 or 200 uses
        // the configured priority.
        int priority = request.desiredAccuracy > 0 && request.desiredAccuracy <= 100 ? 100 : TSConfig.getInstance(context).geo().androidDesiredAccuracy();
        // At least 1 ms, because the remaining time to the deadline can already be zero or
        // negative.
        CurrentLocationRequest sample = new CurrentLocationRequest(0L, 2, priority, Math.max(1L, durationMillis), false, 0, null, null);
        TaskImpl task = client().getCurrentLocation(sample, null);
        task.addOnSuccessListener(TaskExecutors.DEFAULT, location -> request.onSample((Location) location));
        task.addOnFailureListener(error -> request.fail(ERROR_LOCATION_UNAVAILABLE));
        synchronized (pending) {
            // Added on every sample, but the set keeps a single entry until finished removes it.
            pending.add(request);
        }
    }

    /** A request has its answer (or failed): it no longer waits. */
    void finished(SingleLocationRequest request) {
        synchronized (pending) {
            pending.remove(request);
        }
    }

    /** Answers a request with a recorded fix: persisted when asked, then its callback on the main thread. */
    public static void deliverSingleLocation(SingleLocationRequest request, LocationEvent event) {
        if (request.persist) {
            // Persistence runs on the calling thread, before the callback is posted.
            LocationTriggerDispatcher.getInstance(request.context).handleLocation(event.tsLocation, true);
        }
        // The callback runs on the UI handler; ArgumentRunner 29 leads to deliverLocation.
        BackgroundGeolocation.getUiHandler().post(new ArgumentRunner(request.callback, 29, event));
    }

    /** Reports a failed request to the "locationerror" listeners. */
    void emitError(int code) {
        EventManager.getInstance(context).emit("locationerror", new LocationErrorEvent(code));
    }

    public synchronized void watchPosition(TSWatchPositionRequest request) {
        // Every watch shares one PendingIntent, so every watch receives the same fixes from the
        // receiver.
        watches.add(request);
        registerReceiver();
        LocationRequest updates = LocationRequest.create();
        updates.priority = TSConfig.getInstance(context).geo().androidDesiredAccuracy();
        updates.setInterval(request.interval);
        updates.setFastestInterval(request.interval);
        client().requestLocationUpdates(updates, pendingIntent(ACTION_WATCH))
                .addOnSuccessListener(TaskExecutors.DEFAULT, new CallbackAdapter(1, request));
    }

    /** Ends every watch. */
    public synchronized void stopWatchPosition() {
        watches.clear();
        // Watches cannot be ended one at a time: the list and the shared update request are
        // dropped together.
        client().removeLocationUpdates(pendingIntent(ACTION_WATCH));
    }

    private void onWatchLocation(Location location) {
        List<TSWatchPositionRequest> active;
        synchronized (this) {
            // A copy is taken under the lock, so each request's deliver runs without holding the
            // manager's monitor.
            active = new ArrayList<>(watches);
        }
        for (TSWatchPositionRequest request : active) {
            request.deliver(location);
        }
    }

    /** Answers a location callback (ArgumentRunner 29). */
    public static void deliverLocation(TSLocationCallback callback, LocationEvent event) {
        callback.onLocation(event);
    }
}
