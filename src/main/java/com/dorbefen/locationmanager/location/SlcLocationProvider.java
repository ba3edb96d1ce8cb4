package com.dorbefen.locationmanager.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.WorkSource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.Data;

import com.google.android.gms.location.GeofenceBuilder;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.dorbefen.locationmanager.core.StationaryMonitor;
import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.adapter.callback.TSCallback;
import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.config.state.GeoState;
import com.dorbefen.locationmanager.event.LocationUpdate;
import com.dorbefen.locationmanager.event.SingleLocationResult;
import com.dorbefen.locationmanager.location.filter.LocationFilter;
import com.dorbefen.locationmanager.location.filter.LocationFilterPolicy;
import com.dorbefen.locationmanager.location.filter.LocationFilterResult;
import com.dorbefen.locationmanager.location.filter.LocationMetrics;
import com.dorbefen.locationmanager.location.filter.LocationMetricsEngine;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.scheduler.TSScheduleManager;
import com.dorbefen.locationmanager.util.TSEventBus;
import com.dorbefen.locationmanager.util.Util;
import com.dorbefen.locationmanager.workers.SingleLocationJob;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import actions.SwitchAction;
import app.location.GeofenceTriggerEntry;
import app.location.LocationClient;
import checks.Preconditions;
import checks.RequestValueChecks;
import locationapi.CurrentLocationRequest;
import locationapi.LocationProviderClient;
import services.GeofenceMonitorProvider;
import tasks.TaskExecutors;
import tasks.TaskImpl;
import workutil.WorkHelpers;

/**
 * Significant Location Change (SLC) provider.
 *
 * <h3>Architecture</h3>
 * <ul>
 *   <li>Registers FLP location updates through a {@link PendingIntent} delivered to
 *       {@link SlcLocationReceiver}, with a configurable priority (default balanced power)
 *       and distance filter (default 250 m, lifted to at least 250 m by
 *       {@link #configureFromGeoState(GeoState)}).</li>
 *   <li>While moving the distance filter is registered as 0 m.</li>
 * </ul>
 *
 * <h3>Motion change detection</h3>
 * <ul>
 *   <li><b>Moving:</b> each fix is compared with the anchor location. When it is further away
 *       than the geo {@code stationaryRadius}, the anchor moves to the new fix and the
 *       stationary check is rescheduled via {@link TSScheduleManager}.</li>
 *   <li><b>When the stationary check fires:</b> {@link #onStationaryCheck()} enqueues a
 *       {@link SingleLocationJob}; its result is handed to {@link #handleMotionChange}, which
 *       commits the stationary transition.</li>
 *   <li>The stationary check is scheduled no sooner than {@link #MIN_STOP_TIMEOUT_MINUTES}
 *       minutes.</li>
 *   <li>A <b>pending-stationary bridge</b> handles ghost anchors: a stationary transition whose
 *       fix is a ghost (see {@link #isGhostFix(Location)}) sets {@link #pendingStationary} and
 *       waits for the first fix with {@code hAcc < GHOST_ACCURACY_THRESHOLD_M}. Movement beyond
 *       the stationary radius cancels the bridge. A {@link #PENDING_STATIONARY_TIMEOUT_MS}
 *       timeout commits with the best known position.</li>
 *   <li><b>Ghost coordinate tracking:</b> {@link #ghostCoordinates} (capacity 20) records the
 *       lat,lng of accepted fixes with {@code hAcc > GHOST_ACCURACY_THRESHOLD_M}.</li>
 *   <li><b>Noise filter:</b> {@link #evaluateLocation(Location)} runs fixes through
 *       {@link LocationFilter}, using metrics from {@link LocationMetricsEngine}.</li>
 * </ul>
 *
 * <h3>Manifest entry required</h3>
 * <pre>
 * {@code <receiver android:name="com.dorbefen.locationmanager.location.SlcLocationReceiver"
 *           android:exported="false" />}
 * </pre>
 *
 * @see TSConfig#getIsMoving()
 * @see TSConfig#setIsMoving(boolean)
 * @see SlcLocationReceiver
 */
public class SlcLocationProvider {

    /** Tag of the one-shot schedule that fires the stationary check. */
    public static final String ACTION_STATIONARY_CHECK = "SLC_STATIONARY_CHECK";

    /** Request code of the FLP location-updates {@link PendingIntent}. */
    public static final int LOCATION_REQUEST_CODE = 0;

    /** Request code of the stationary anchor geofence {@link PendingIntent}. */
    public static final int STATIONARY_GEOFENCE_REQUEST_CODE = 1;

    /**
     * Request code of the moving geofence {@link PendingIntent}.
     * Armed by {@link #startMovingGeofence(Location)} and cancelled by
     * {@link #stopMovingGeofence()}.
     */
    public static final int MOVING_GEOFENCE_REQUEST_CODE = 2;

    /** Geofence identifier for the stationary anchor. */
    public static final String STATIONARY_GEOFENCE_ID = "tslocationmanager:slc:stationary";

    /**
     * Geofence identifier for the moving geofence.
     * Armed by {@link #startMovingGeofence(Location)} and cancelled by
     * {@link #stopMovingGeofence()}.
     */
    public static final String MOVING_GEOFENCE_ID = "tslocationmanager:slc:moving";

    // Quality policy constants
    public static final int DEFAULT_PRIORITY = 102;   // balanced power accuracy
    public static final float DEFAULT_DISTANCE_FILTER_M = 250f;

    /** Stationary geofence radius used when {@code geo().stationaryRadius} is not positive. */
    public static final float DEFAULT_STATIONARY_RADIUS_M = 150f;

    public static final long  MAX_UPDATE_INTERVAL_MS       = 10_000L;

    /** Lower bound, in minutes, for the stationary-check delay. */
    public static final long MIN_STOP_TIMEOUT_MINUTES = 20L;

    /**
     * GHOST_HISTORY_SIZE: capacity of the recent-ghost-coordinate ring buffer
     * {@link #ghostCoordinates}.
     */
    public static final int GHOST_HISTORY_SIZE = 20;

    /**
     * GHOST_ACCURACY_THRESHOLD_M: hAcc value above which a fix is considered a ghost candidate
     * and its lat,lng is recorded in {@link #ghostCoordinates}.
     */
    public static final float GHOST_ACCURACY_THRESHOLD_M = 150f;

    /**
     * EXTRA_IS_MOVING: input-data key carrying the requested motion state (boolean).
     */
    public static final String EXTRA_IS_MOVING = "isMoving";

    /**
     * EXTRA_PERSIST: input-data key telling whether the resulting location is persisted (boolean).
     */
    public static final String EXTRA_PERSIST = "persist";

    /**
     * ghostCoordinates: ring buffer of recent ghost fix coordinates ("lat,lng" strings).
     * Capacity = {@link #GHOST_HISTORY_SIZE}; evicts oldest on overflow.
     */
    public final ArrayDeque<String> ghostCoordinates =
            new ArrayDeque<>(GHOST_HISTORY_SIZE);

    // Singleton
    public static volatile SlcLocationProvider sInstance;

    public static final long ONE_MINUTE_MS = 60_000L;

    /** Stale fix threshold for the stationary-check result: 5 minutes. */
    public static final long STALE_FIX_MAX_AGE_MS = 300_000L; // 5 minutes

    /** getCurrentLocation timeout: 30 seconds. */
    public static final long CURRENT_LOCATION_TIMEOUT_MS = 30_000L;

    /**
     * Stale fix threshold for the {@code getLastLocation()} fallback of
     * {@link #requestMotionChange(boolean, boolean, TSCallback)}: older fixes only update
     * {@code isMoving} without an event.
     */
    public static final long STALE_FIX_THRESHOLD_MS = ONE_MINUTE_MS; // 1 minute

    /**
     * PENDING_STATIONARY_TIMEOUT_MS: how long to wait for a real GPS fix before committing
     * a ghost-anchor stationary transition. When it elapses, the pending-stationary state is
     * cleared and handleMotionChange(false, persist) is called with the newer of bestLocation and
     * lastMovingGeofenceLocation (or null → transition deferred).
     */
    public static final long PENDING_STATIONARY_TIMEOUT_MS = 30_000L;

    @NonNull
    public final Context context;

    // Lifecycle
    public final AtomicBoolean running = new AtomicBoolean(false);
    public String locationUpdateListenerId;
    public String singleLocationListenerId;

    // Quality config
    public int priority = DEFAULT_PRIORITY;
    public float distanceFilter = DEFAULT_DISTANCE_FILTER_M;

    /**
     * Anchor location for stationary boundary calculation while moving.
     * Cleared when {@code isMoving} transitions to {@code false}.
     */
    public volatile Location anchorLocation;

    // Pending stationary bridge (ghost-anchor scenario).
    // Set to true when a stationary transition encounters a ghost anchor and waits
    // for the next hAcc < GHOST_ACCURACY_THRESHOLD_M fix before committing.
    public volatile boolean pendingStationary = false;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Runnable pendingStationaryTimeout;

    // Best accepted location
    public volatile Location bestLocation;
    public volatile Location lastMovingGeofenceLocation;
    public volatile Location stationaryGeofenceLocation;

    /**
     * Metrics engine for filter acceptance calculations.
     * Initialized in {@link #start()} with config from TSConfig.geo().filter.
     */
    public LocationMetricsEngine metricsEngine;

    /**
     * Location noise filter (Type.Tracking, conservative policy), initialized in {@link #start()}.
     */
    public LocationFilter locationFilter;

    /**
     * Returns the singleton {@code SlcLocationProvider} for the given application context.
     */
    @NonNull
    public static synchronized SlcLocationProvider getInstance(@NonNull final Context context)
    {
        // getInstance is synchronized, so concurrent first calls create one instance.
        if (sInstance == null) {
            sInstance = new SlcLocationProvider(context);
        }
        return sInstance;
    }

    public SlcLocationProvider(@NonNull final Context context) {
        // The application context is kept so the singleton does not hold an Activity.
        this.context = context.getApplicationContext();
    }

    // ─── Lifecycle ────────────────────────────────────────────────────────────

    /**
     * Start SLC-style location tracking.
     * Requests FLP location updates with the configured priority and distance filter,
     * then listens for location updates and single-location results.
     *
     * <p>No-op if already running.
     */
    public void start() {
        // compareAndSet makes concurrent start() calls register only once.
        if (!running.compareAndSet(false, true)) {
            TSLog.logger.debug(TSLog.warn("SlcLocationProvider already running"));
            return;
        }

        TSLog.logger.info(TSLog.on("SlcLocationProvider " + priorityName(priority) + " df=" + distanceFilter + "m"));

        final TSConfig config = TSConfig.getInstance(context);

        this.metricsEngine = new LocationMetricsEngine(config.geo().filter);

        this.locationFilter = new LocationFilter(LocationFilter.Type.Tracking);
        this.locationFilter.configure(config);

        // Conservative policy with the accuracy threshold disabled.
        this.locationFilter.setPolicy(LocationFilterPolicy.Conservative);
        this.locationFilter.setAccuracyThreshold(0.0);

        // Registration failure, such as missing permission, rolls running back so a later start()
        // can retry. The event listeners are left unregistered.
        if (!requestLocationUpdates()) {
            running.set(false);
            return;
        }

        locationUpdateListenerId = TSEventBus.get().on("locationUpdate", this::onLocationUpdateEvent);

        singleLocationListenerId = TSEventBus.get().on("singleLocation", this::onSingleLocationEvent);
    }

    public final void onLocationUpdateEvent(@NonNull Object event) {
        if (!(event instanceof LocationUpdate)) {
            return;
        }
        final LocationUpdate update = (LocationUpdate) event;
        onLocationUpdate(update.location);
        maybeRecenterMovingGeofence(update.location);
    }

    public final void onSingleLocationEvent(@NonNull Object event) {
        if (!(event instanceof SingleLocationResult)) {
            return;
        }
        final SingleLocationResult result = (SingleLocationResult) event;
        // Results that arrive after stop() are ignored.
        if (!running.get()) {
            return;
        }

        // Only motion-change requests (action 1) are handled here.
        if (result.action != 1) {
            return;
        }

        Object isMovingValue = result.inputData.values.get(EXTRA_IS_MOVING);
        // A missing or non-boolean isMoving value defaults to moving, and a missing persist value
        // defaults to false.
        boolean isMoving = (isMovingValue instanceof Boolean) ? (Boolean) isMovingValue : true;
        Object persistValue = result.inputData.values.get(EXTRA_PERSIST);
        boolean persist = (persistValue instanceof Boolean) ? (Boolean) persistValue : false;

        // A stale fix must not commit a stationary transition; the stationary check is
        // rescheduled instead. Moving transitions are not checked.
        if (!isMoving && result.location != null) {
            long fixAgeMs = System.currentTimeMillis() - result.location.getTime();
            // Example: a fix taken 400 s ago exceeds the 300 s limit, so it is dropped and the
            // stationary check is rescheduled.
            if (fixAgeMs > STALE_FIX_MAX_AGE_MS) {
                TSLog.logger.warn(TSLog.warn("SLC stationary check: rejecting stale fix (age=" + (fixAgeMs / 1000L) + "s > " + (STALE_FIX_MAX_AGE_MS / 1000L) + "s) — rescheduling"));
                scheduleStationaryCheck();
                return;
            }
        }

        handleMotionChange(result.location, isMoving, persist);
    }

    /**
     * Stop SLC-style location tracking, remove the FLP registration and both geofences.
     *
     * <p>No-op if not running.
     */
    public void stop() {
        // The mirrored compareAndSet lets only one stop() tear down state.
        if (!running.compareAndSet(true, false)) return;

        TSLog.logger.info(TSLog.off("SlcLocationProvider"));

        if (locationUpdateListenerId != null) {
            TSEventBus.get().off("locationUpdate", locationUpdateListenerId);
            locationUpdateListenerId = null;
        }

        if (singleLocationListenerId != null) {
            TSEventBus.get().off("singleLocation", singleLocationListenerId);
            singleLocationListenerId = null;
        }

        cancelLocationUpdates();
        stopStationaryGeofence();
        stopMovingGeofence();
        cancelStationaryCheck();

        StationaryMonitor.stop(context);

        // Reset acceptance-flow state on stop
        if (metricsEngine != null) {
            metricsEngine.reset();
        }
        if (locationFilter != null) {
            locationFilter.reset();
        }
        clearPendingStationary();
        bestLocation = null;
        lastMovingGeofenceLocation = null;
        ghostCoordinates.clear();
    }

    public boolean isRunning() {
        return running.get();
    }

    /**
     * Re-centres the moving geofence as the device moves away from its last centre. When
     * {@code location} is at least {@code distanceFilter / 2} metres from the last registered
     * geofence centre, the geofence is re-created there.
     *
     * <p>No-op when:
     * <ul>
     *   <li>{@code location} is {@code null}</li>
     *   <li>{@link TSConfig#getIsMoving()} is {@code false}</li>
     *   <li>No moving geofence centre has been established yet
     *       ({@link #lastMovingGeofenceLocation} is {@code null})</li>
     *   <li>Displacement from the last centre is below the {@code distanceFilter / 2}
     *       threshold</li>
     * </ul>
     */
    public void maybeRecenterMovingGeofence(final Location location) {
        if (location == null || !TSConfig.getInstance(context).getIsMoving()) {
            return;
        }
        final Location last = lastMovingGeofenceLocation;
        if (last == null) {
            // No centre yet; it is set by the next moving motion-change transition.
            return;
        }
        // Example: with distanceFilter 250 m the geofence is re-centred after 125 m of
        // displacement.
        final float threshold = distanceFilter / 2f;
        final float distance = location.distanceTo(last);
        if (distance < threshold) {
            return;
        }
        TSLog.logger.debug(TSLog.notice("SLC passive re-center: d="
                + String.format("%.1f", distance) + "m > "
                + String.format("%.0f", threshold) + "m threshold"));
        startMovingGeofence(location);
    }

    /**
     * Invoked when the stationary-check timer fires.
     * Enqueues a {@link SingleLocationJob} motion-change request for a stationary transition;
     * its result arrives through {@link #onSingleLocationEvent(Object)}.
     */
    public void onStationaryCheck() {
        TSConfig config = TSConfig.getInstance(context);
        // The check only applies while still moving, because an earlier transition may already
        // have made the device stationary.
        if (!config.getIsMoving()) {
            return;
        }
        TSLog.logger.info(TSLog.notice("SLC stationary check — transitioning to stationary"));

        LinkedHashMap<String, Object> values = new LinkedHashMap<>();
        values.put(EXTRA_IS_MOVING, Boolean.FALSE);
        values.put(EXTRA_PERSIST, Boolean.TRUE);
        Data inputData = new Data(values);
        WorkHelpers.validate(inputData);

        // Action 1: motion-change request.
        SingleLocationJob.enqueue(
            context,
            1,
            inputData
        );
    }

    /**
     * Request the current location and apply a motion state change with it.
     *
     * @param isMoving true if now moving, false if now stationary
     * @param callback notified on completion, may be null
     */
    public void requestMotionChange(final boolean isMoving, final TSCallback callback) {
        requestMotionChange(isMoving, true, callback);
    }

    /**
     * Re-applies the current isMoving state to resume the current provider mode.
     */
    public void resumeMotionState(final boolean startTracking) {
        TSConfig config = TSConfig.getInstance(context);
        requestMotionChange(config.getIsMoving(), startTracking, null);
    }

    /**
     * Load configuration parameters from the supplied {@link GeoState}.
     *
     * <p>{@code distanceFilter} is lifted to a minimum of {@value #DEFAULT_DISTANCE_FILTER_M}m.
     *
     * @param geoState resolved geo state snapshot
     */
    public void configureFromGeoState(@NonNull GeoState geoState) {
        int androidPriority = geoState.androidDesiredAccuracy();
        float geoDf = geoState.distanceFilter;
        // Example: a geo distanceFilter of 10 m becomes 250 m, and 400 m stays 400 m.
        float slcDf = Math.max(geoDf, DEFAULT_DISTANCE_FILTER_M);
        setPriority(androidPriority);
        setDistanceFilter(slcDf);
    }

    /**
     * Update the distance filter and re-register FLP updates if running.
     *
     * @param distanceFilter minimum displacement in meters before FLP delivers a new fix
     */
    public void setDistanceFilter(float distanceFilter) {
        // Equal values skip re-registration, so repeated configuration does not churn FLP.
        if (this.distanceFilter != distanceFilter) {
            this.distanceFilter = distanceFilter;
            if (running.get()) requestLocationUpdates();
        }
    }

    /**
     * Update the quality priority and re-register FLP updates if running.
     *
     * @param priority one of {@link LocationRequest} quality constants
     */
    public void setPriority(int priority) {
        if (this.priority != priority) {
            this.priority = priority;
            if (running.get()) requestLocationUpdates();
        }
    }

    // ─── Internal: FLP registration ──────────────────────────────────────────

    @Nullable
    public static PendingIntent getPendingIntent(@NonNull Context context) {
        Intent intent = new Intent(context, SlcLocationReceiver.class);
        // A distinct data URI keeps this PendingIntent separate from the two geofence intents sent
        // to the same receiver.
        intent.setData(Uri.parse("tslocationmanager://location/slc"));
        return PendingIntent.getBroadcast(context, LOCATION_REQUEST_CODE, intent, Util.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /** PendingIntent for the stationary anchor geofence (request code 1). */
    @Nullable
    public static PendingIntent getStationaryGeofencePendingIntent(@NonNull Context context) {
        final Intent intent = new Intent(context, SlcLocationReceiver.class);
        intent.setData(Uri.parse("tslocationmanager://location/slc-stationary"));
        return PendingIntent.getBroadcast(context, STATIONARY_GEOFENCE_REQUEST_CODE, intent, Util.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /** PendingIntent for the moving geofence (request code 2). */
    @Nullable
    public static PendingIntent getMovingGeofencePendingIntent(@NonNull Context context) {
        final Intent intent = new Intent(context, SlcLocationReceiver.class);
        intent.setData(Uri.parse("tslocationmanager://location/slc-moving"));
        return PendingIntent.getBroadcast(context, MOVING_GEOFENCE_REQUEST_CODE, intent, Util.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /** Distance filter to register: 0 while moving, {@link #distanceFilter} otherwise. */
    public final float getEffectiveDistanceFilter() {
        if (TSConfig.getInstance(context).getIsMoving()) {
            return 0.0F;
        }
        return distanceFilter;
    }

    @SuppressLint("MissingPermission")
    public final boolean requestLocationUpdates() {
        // Always clear the previous registration first.
        cancelLocationUpdates();

        LocationClient client = GeofenceMonitorProvider.getClient(context);

        LocationRequest locationRequest = LocationRequest.create();
        int priority = this.priority;
        RequestValueChecks.checkPriority(priority);
        locationRequest.priority = priority;
        locationRequest.setSmallestDisplacement(getEffectiveDistanceFilter());
        locationRequest.setInterval(30_000L);
        locationRequest.setFastestInterval(MAX_UPDATE_INTERVAL_MS);
        locationRequest.setMaxWaitTime(ONE_MINUTE_MS);

        try {
            TSLog.logger.info(TSLog.on("SlcLocationProvider " + priorityName(this.priority) + " df=" + getEffectiveDistanceFilter() + "m"));
            client.requestLocationUpdates(locationRequest, getPendingIntent(context));
        } catch (SecurityException e) {
            TSLog.logger.error(TSLog.error("SlcLocationProvider.requestLocationUpdates SecurityException: " + e.getMessage()));
            return false;
        }
        return true;
    }

    public final void cancelLocationUpdates() {
        LocationClient client = GeofenceMonitorProvider.getClient(context);
        client.removeLocationUpdates(getPendingIntent(context));
    }

    // ─── Internal: Motion change ──────────────────────────────────────────────

    /**
     * Schedules the stationary check after {@code geo().stopTimeout} minutes (at least
     * {@link #MIN_STOP_TIMEOUT_MINUTES}), replacing any pending one. Nothing is scheduled
     * when stopTimeout is not positive.
     */
    public final void scheduleStationaryCheck() {
        TSScheduleManager scheduler = TSScheduleManager.getInstance(context);
        // Cancelled before the stopTimeout check, so a non-positive stopTimeout also removes any
        // pending check.
        scheduler.cancelOneShot(ACTION_STATIONARY_CHECK);
        long stopTimeout = TSConfig.getInstance(context).geo().stopTimeout;
        if (stopTimeout <= 0L) {
            return;
        }
        // Delay in ms is max(stopTimeout, 20) minutes times 60000. Example: stopTimeout 5 gives 20
        // min, which is 1,200,000 ms. stopTimeout 30 gives 1,800,000 ms.
        scheduler.oneShot(ACTION_STATIONARY_CHECK, Math.max(stopTimeout, MIN_STOP_TIMEOUT_MINUTES) * ONE_MINUTE_MS, true);
    }

    /**
     * Cancel any previously-scheduled stationary-check alarm.
     */
    public final void cancelStationaryCheck() {
        TSScheduleManager.getInstance(context).cancelOneShot(ACTION_STATIONARY_CHECK);
    }

    /**
     * Start an exit geofence around the stationary anchor at the given location.
     * The radius is {@code geo().stationaryRadius}, or {@link #DEFAULT_STATIONARY_RADIUS_M}
     * when that is not positive.
     */
    @SuppressLint("MissingPermission")
    public final void startStationaryGeofence(@NonNull Location anchor) {
        final int configRadius = TSConfig.getInstance(context).geo().stationaryRadius;
        final float radius = (configRadius > 0) ? (float) configRadius : DEFAULT_STATIONARY_RADIUS_M;
        TSLog.logger.debug(TSLog.on("SLC stationary geofence @ " + anchor.getLatitude() + "," + anchor.getLongitude() + " radius=" + radius + "m"));
        final GeofenceBuilder builder = new GeofenceBuilder();
        builder.requestId = STATIONARY_GEOFENCE_ID;
        builder.setCircularRegion(anchor.getLatitude(), anchor.getLongitude(), radius);
        builder.setExpirationDuration(-1L);   // no expiration
        builder.transitionTypes = 2;    // exit transition
        final GeofenceTriggerEntry geofence = builder.build();
        final ArrayList geofences = new ArrayList<>();
        geofences.add(geofence);
        // The list always holds one geofence here, so this check cannot fail.
        Preconditions.checkArgument("No geofence has been added to this request.", !geofences.isEmpty());
        final GeofencingRequest request = new GeofencingRequest(new ArrayList<>(geofences), 0, null);
        LocationClient client = GeofenceMonitorProvider.getClient(context.getApplicationContext());
        try {
            // The previous stationary geofence is removed before adding, so re-anchoring leaves
            // one fence under this PendingIntent.
            client.removeGeofences(getStationaryGeofencePendingIntent(context));
            client.addGeofences(request, getStationaryGeofencePendingIntent(context));
            // The anchor is recorded only if registration did not throw, so re-anchoring compares
            // against a fence that exists.
            stationaryGeofenceLocation = anchor;
        } catch (SecurityException e) {
            TSLog.logger.error(TSLog.error("SlcLocationProvider.startStationaryGeofence SecurityException: " + e.getMessage()));
        }
    }

    /** Remove the stationary geofence. */
    public final void stopStationaryGeofence() {
        TSLog.logger.debug(TSLog.off("SLC stationary geofence"));
        LocationClient client = GeofenceMonitorProvider.getClient(context.getApplicationContext());
        client.removeGeofences(getStationaryGeofencePendingIntent(context));
        stationaryGeofenceLocation = null;
    }

    /**
     * Arms an exit geofence at the current moving position, using {@link #distanceFilter}
     * as its radius. Cancels any previously-armed moving geofence before registering the
     * new one.
     *
     * @param anchor location fix to anchor the geofence to, or {@code null} to skip
     */
    @SuppressLint("MissingPermission")
    public void startMovingGeofence(@Nullable Location anchor) {
        if (anchor == null) return;
        // The centre is stored before registration, so it is updated even when adding the geofence
        // throws SecurityException.
        lastMovingGeofenceLocation = anchor;
        TSLog.logger.debug(TSLog.on("SLC moving geofence @ " + anchor.getLatitude() + "," + anchor.getLongitude() + " radius=" + distanceFilter + "m"));
        GeofenceBuilder builder = new GeofenceBuilder();
        builder.requestId = MOVING_GEOFENCE_ID;
        builder.setCircularRegion(anchor.getLatitude(), anchor.getLongitude(), distanceFilter);
        builder.setExpirationDuration(-1L);   // no expiration
        builder.transitionTypes = 2;    // exit transition
        GeofenceTriggerEntry geofence = builder.build();
        ArrayList geofences = new ArrayList<>();
        geofences.add(geofence);
        Preconditions.checkArgument("No geofence has been added to this request.", !geofences.isEmpty());
        GeofencingRequest request = new GeofencingRequest(new ArrayList<>(geofences), 0, null);
        LocationClient client = GeofenceMonitorProvider.getClient(context.getApplicationContext());
        try {
            client.removeGeofences(getMovingGeofencePendingIntent(context));
            client.addGeofences(request, getMovingGeofencePendingIntent(context));
        } catch (SecurityException e) {
            TSLog.logger.error(TSLog.error("SlcLocationProvider.startMovingGeofence SecurityException: " + e.getMessage()));
        }
    }

    /**
     * Removes the moving geofence.
     * Safe to call when no moving geofence is active.
     */
    public void stopMovingGeofence() {
        TSLog.logger.debug(TSLog.off("SLC moving geofence"));
        LocationClient client = GeofenceMonitorProvider.getClient(context.getApplicationContext());
        client.removeGeofences(getMovingGeofencePendingIntent(context));
    }

    /**
     * Returns the configured distance filter in metres.
     */
    public float getDistanceFilter() {
        return distanceFilter;
    }

    /**
     * Returns the configured FLP priority constant.
     */
    public int getPriority() {
        return priority;
    }

    /**
     * Requests the current location and applies the motion change with it. Falls back to
     * the last known location when the request fails or returns nothing.
     */
    @SuppressLint("MissingPermission")
    public void requestMotionChange(final boolean isMoving, final boolean persist, final TSCallback callback) {
        final LocationClient client = GeofenceMonitorProvider.getClient(context);
        SwitchAction cancellationToken = new CancellationTokenSource().token;
        RequestValueChecks.checkPriority(100);
        RequestValueChecks.checkGranularity(2);
        CurrentLocationRequest currentLocationRequest = new CurrentLocationRequest(0L, 2, 100, CURRENT_LOCATION_TIMEOUT_MS, false, 0, new WorkSource(null), null);
        try {
            TaskImpl task = client.getCurrentLocation(currentLocationRequest, cancellationToken);
            // Both the null result and the failure path fall back to the last known location, so
            // the callback is notified on every path.
            task.addOnSuccessListener(TaskExecutors.DEFAULT, location -> onCurrentLocationResult(isMoving, persist, callback, client, (Location) location));
            task.addOnFailureListener(error -> onCurrentLocationFailure(client, isMoving, persist, callback, error));
        } catch (SecurityException e) {
            TSLog.logger.error(TSLog.error("SlcLocationProvider.requestMotionChange SecurityException: " + e.getMessage()));
            requestLastLocation(client, isMoving, persist, callback);
        }
    }

    public final void onCurrentLocationResult(boolean isMoving, boolean persist, TSCallback callback, LocationProviderClient client, Location location) {
        if (location != null) {
            handleMotionChange(location, isMoving, persist);
            notifyCallback(callback);
            return;
        }
        TSLog.logger.warn(TSLog.warn("SlcLocationProvider.requestMotionChange: getCurrentLocation returned null; falling back to getLastLocation"));
        requestLastLocation(client, isMoving, persist, callback);
    }

    public final void onCurrentLocationFailure(LocationProviderClient client, boolean isMoving, boolean persist, TSCallback callback, Exception error) {
        TSLog.logger.warn(TSLog.warn("SlcLocationProvider.requestMotionChange: getCurrentLocation failure: "
                + error.getMessage() + "; falling back to getLastLocation"));
        requestLastLocation(client, isMoving, persist, callback);
    }

    /**
     * Applies the motion change with the last known location. Without a usable fix
     * (none, stale or failure) only {@code isMoving} is updated.
     */
    @SuppressLint("MissingPermission")
    public final void requestLastLocation(final LocationProviderClient client, final boolean isMoving, final boolean persist, final TSCallback callback) {
        try {
            TaskImpl task = ((LocationClient) client).getLastLocation();
            task.addOnSuccessListener(TaskExecutors.DEFAULT, result -> {
                Location location = (Location) result;
                if (location != null) {
                    long ageMs = System.currentTimeMillis() - location.getTime();
                    // Example: a last fix 90 s old exceeds the 60 s threshold, so only isMoving
                    // changes and no geofence, anchor or event update happens.
                    if (ageMs > STALE_FIX_THRESHOLD_MS) {
                        TSLog.logger.warn(TSLog.warn("SlcLocationProvider.requestMotionChange: getLastLocation stale (age="
                                + ageMs / 1000L + "s); isMoving state updated without event"));
                        TSConfig.getInstance(context).setIsMoving(isMoving);
                    } else {
                        handleMotionChange(location, isMoving, persist);
                    }
                } else {
                    TSLog.logger.warn(TSLog.warn("SlcLocationProvider.requestMotionChange: no location available; isMoving state updated without event"));
                    TSConfig.getInstance(context).setIsMoving(isMoving);
                }
                notifyCallback(callback);
            });
            task.addOnFailureListener(error -> {
                TSLog.logger.error(TSLog.error("SlcLocationProvider.requestMotionChange: getLastLocation failure: "
                        + error.getMessage()));
                TSConfig.getInstance(context).setIsMoving(isMoving);
                notifyCallback(callback);
            });
        } catch (SecurityException e) {
            TSLog.logger.error(TSLog.error("SlcLocationProvider.requestMotionChange: getLastLocation SecurityException: "
                    + e.getMessage()));
            TSConfig.getInstance(context).setIsMoving(isMoving);
            notifyCallback(callback);
        }
    }

    /**
     * Runs a fix through the noise checks and the location filter.
     * Rejects exact duplicates, fixes whose accuracy circles overlap the best location's,
     * and fixes at a recorded ghost coordinate. Accepted fixes may become the best location,
     * and inaccurate ones are recorded as ghost candidates.
     *
     * @return {@code false} when the fix is null or rejected
     */
    public boolean evaluateLocation(Location location) {
        if (location == null) {
            return false;
        }
        LocationMetricsEngine engine = this.metricsEngine;
        LocationFilter filter = this.locationFilter;
        // Before start() creates the engine and filter, every non-null fix is accepted without
        // noise checks.
        if (engine != null && filter != null) {
            LocationMetrics metrics = engine.computeFor(location, bestLocation, distanceFilter);
            if (bestLocation != null) {
                float accuracyCurrent = metrics.accuracyCurrent;
                if (accuracyCurrent > 0.0F) {
                    float accuracyPrev = metrics.accuracyPrev;
                    if (accuracyPrev > 0.0F) {
                        // raw is the distance reported by the metrics engine. Zero against a
                        // previous fix with positive accuracy is treated as an exact repeat.
                        if (metrics.raw == 0.0) {
                            TSLog.logger.debug(TSLog.warn("SLC NOISE (exact duplicate, raw=0): hAcc="
                                    + String.format("%.1f", metrics.accuracyCurrent) + "m"));
                            return false;
                        }
                        // Ratio of the larger to the smaller accuracy radius.
                        double accuracyRatio = Math.max(accuracyCurrent, accuracyPrev)
                                / Math.min(metrics.accuracyCurrent, metrics.accuracyPrev);
                        double sumRadii = metrics.accuracyCurrent + metrics.accuracyPrev;
                        // Two fixes of similar quality whose accuracy circles still overlap are
                        // rejected as jitter. Example: hAcc 20 m and 30 m give ratio 1.5 and
                        // sumRadii 50 m, so a raw of 40 m is rejected. If the ratio reaches 10,
                        // for example 5 m against 60 m, the overlap test is skipped.
                        if (accuracyRatio < 10.0 && metrics.raw < sumRadii) {
                            TSLog.logger.debug(TSLog.warn("SLC NOISE (overlapping accuracy circles): raw="
                                    + String.format("%.1f", metrics.raw) + "m < sumRadii="
                                    + String.format("%.1f", sumRadii) + "m (hAccs "
                                    + String.format("%.1f/%.1f", metrics.accuracyCurrent, metrics.accuracyPrev) + ")"));
                            return false;
                        }
                    }
                }
            }
            String coordKey = location.getLatitude() + "," + location.getLongitude();
            // A repeated coordinate is rejected only when the new fix is itself inaccurate. A
            // precise fix at a previously seen ghost spot passes.
            if (location.getAccuracy() > GHOST_ACCURACY_THRESHOLD_M && ghostCoordinates.contains(coordKey)) {
                TSLog.logger.warn(TSLog.warn("SLC NOISE (ghost coordinate, seen before): " + coordKey + ", hAcc="
                        + String.format("%.1f", location.getAccuracy()) + "m"));
                return false;
            }
            LocationFilterResult result = filter.evaluate(metrics);
            if (result.decision == LocationFilterResult.Decision.REJECTED) {
                TSLog.logger.warn(TSLog.warn("SLC REJECTED: " + location + " metrics=" + metrics + " → " + result));
                return false;
            }
            // bestLocation only moves to a strictly more accurate fix. Ties keep the earlier one.
            if (bestLocation == null || location.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = location;
            }
            if (location.getAccuracy() > GHOST_ACCURACY_THRESHOLD_M) {
                // Keeps the deque at no more than GHOST_HISTORY_SIZE entries by evicting the
                // oldest before appending.
                if (ghostCoordinates.size() >= GHOST_HISTORY_SIZE) {
                    ghostCoordinates.pollFirst();
                }
                ghostCoordinates.addLast(coordKey);
                TSLog.logger.debug(TSLog.notice("SLC ghost candidate recorded: " + coordKey + ", hAcc="
                        + String.format("%.1f", location.getAccuracy()) + "m"));
            }
        }
        return true;
    }

    /**
     * Apply a motion state change with a location fix: commits {@code isMoving} to
     * {@link TSConfig#setIsMoving}, re-registers FLP updates, processes the fix and
     * switches between the moving and the stationary geofence.
     *
     * @param location fix at the time of the transition (may be null on fallback path)
     * @param isMoving new motion state
     */
    public final void handleMotionChange(@Nullable Location location, boolean isMoving, boolean persist) {
        // Cancel any pending-stationary when a motion-start is received
        if (isMoving && pendingStationary) {
            clearPendingStationary();
            TSLog.logger.debug(TSLog.notice("SlcLocationProvider.handleMotionChange: pending-stationary cancelled — motion-start"));
        }

        // Without a fix, a stationary transition falls back to the newer of bestLocation and
        // lastMovingGeofenceLocation; otherwise the transition is deferred.
        if (location == null) {
            // Moving transitions never use a fallback position. Without a fix they are always
            // deferred.
            if (!isMoving) {
                final Location fallback = newer(bestLocation, lastMovingGeofenceLocation);
                if (fallback != null) {
                    location = fallback;
                    long fallbackAgeMs = System.currentTimeMillis() - fallback.getTime();
                    TSLog.logger.debug(TSLog.notice("SlcLocationProvider.handleMotionChange: no fresh fix; using last known position (age=" + (fallbackAgeMs / 1000L) + "s) for stationary transition"));
                }
            }
            if (location == null) {
                TSLog.logger.warn(TSLog.warn("SlcLocationProvider.handleMotionChange: no location; transition deferred"));
                return;
            }
        }

        // Ghost-anchor pending-stationary bridge: wait for a real fix before committing.
        if (!isMoving && isGhostFix(location)) {
            if (!pendingStationary) {
                pendingStationary = true;
                startPendingStationary(persist);
                TSLog.logger.debug(TSLog.notice("SlcLocationProvider.handleMotionChange: ghost anchor detected"
                                + " hAcc=" + String.format("%.1f", location.getAccuracy()) + "m"
                                + " — entering pending-stationary (awaiting GPS fix)"));
            }
            return;
        }

        // Commit motion state first.
        final TSConfig config = TSConfig.getInstance(context);
        config.setIsMoving(isMoving);

        // Re-register FLP updates so the distance filter follows the new motion state.
        if (running.get()) {
            requestLocationUpdates();
        }

        // Notify acceptance-flow state of motion change
        if (metricsEngine != null) {
            metricsEngine.onMotionChange(isMoving);
        }
        if (locationFilter != null) {
            locationFilter.onMotionChange(isMoving);
        }

        // Process committed transition (same handler for real-fix and fallback paths).
        SlcLocationProcessor.process(context, location, TSLocation.TYPE_MOTIONCHANGE, persist);

        // Keep ghost anchors out of the fallback source so they cannot later drive motionChange(false)
        // when no fresh fix is available.
        if (!isGhostFix(location)) {
            bestLocation = location;
        }

        // The geofences are swapped so exactly one is armed per state. The moving path also
        // restarts the stationary countdown, and the stationary path drops the moving anchors.
        if (isMoving) {
            stopStationaryGeofence();
            startMovingGeofence(location);
            anchorLocation = location;
            scheduleStationaryCheck();
            StationaryMonitor.stop(context);
        } else {
            startStationaryGeofence(location);
            stopMovingGeofence();
            anchorLocation = null;
            lastMovingGeofenceLocation = null;
            cancelStationaryCheck();
            StationaryMonitor.start(context);
        }
    }

    /**
     * Start the pending-stationary timeout. If no real-GPS fix arrives within
     * {@link #PENDING_STATIONARY_TIMEOUT_MS}, commit with the latest known position.
     */
    public final void startPendingStationary(final boolean persist) {
        // Clears any earlier timeout first so at most one pending-stationary Runnable is ever
        // posted on the handler.
        clearPendingStationary();
        pendingStationary = true;
        // The timeout re-checks pendingStationary because the bridge may have been resolved or
        // cancelled after posting. It clears the flag before calling handleMotionChange, so a
        // ghost fallback re-enters the bridge instead of returning immediately.
        pendingStationaryTimeout = () -> {
            if (!pendingStationary) return;
            pendingStationary = false;
            pendingStationaryTimeout = null;
            Location fallback = newer(bestLocation, lastMovingGeofenceLocation);
            TSLog.logger.warn(TSLog.warn("SlcLocationProvider: pending-stationary timeout — committing with "
                    + ((fallback != null) ? ("fallback hAcc=" + String.format("%.1f", fallback.getAccuracy()) + "m"
                        + " (age=" + (System.currentTimeMillis() - fallback.getTime()) / 1000L + "s)") : "no location (null-guard will handle)")));
            handleMotionChange(fallback, false, persist);
        };
        handler.postDelayed(pendingStationaryTimeout, PENDING_STATIONARY_TIMEOUT_MS);
    }

    /**
     * Returns {@code true} if {@code loc} should be treated as a ghost fix: it has an
     * accuracy worse than {@link #GHOST_ACCURACY_THRESHOLD_M} and its {@code lat,lng}
     * appears in {@link #ghostCoordinates}.
     */
    public final boolean isGhostFix(@NonNull final Location loc) {
        // A fix without accuracy is never a ghost. A fix at exactly the threshold is not one
        // either, because the test is strictly greater than GHOST_ACCURACY_THRESHOLD_M.
        if (loc.hasAccuracy() && !(loc.getAccuracy() <= GHOST_ACCURACY_THRESHOLD_M)) {
            String coordKey = loc.getLatitude() + "," + loc.getLongitude();
            return ghostCoordinates.contains(coordKey);
        }
        return false;
    }

    public final void clearPendingStationary() {
        pendingStationary = false;
        Runnable timeout = pendingStationaryTimeout;
        if (timeout != null) {
            handler.removeCallbacks(timeout);
            pendingStationaryTimeout = null;
        }
    }

    /**
     * Handle a location fix from the {@code locationUpdate} event.
     *
     * <p><b>When {@code isMoving = true}:</b>
     * <ul>
     * <li>With {@link #pendingStationary} active, a fix with hAcc &lt;
     *   {@link #GHOST_ACCURACY_THRESHOLD_M} commits the stationary transition; a fix further
     *   than the stationary radius from the anchor cancels the bridge.
     * <li>Otherwise the first fix becomes the anchor, and a fix further than the stationary
     *   radius from the anchor replaces it; both reschedule the stationary check.
     * </ul>
     *
     * <p><b>When {@code isMoving = false}:</b>
     * while a stationary geofence is active, a fix with {@code hAcc < GHOST_ACCURACY_THRESHOLD_M}
     * that is more than 1 m more accurate than the geofence's anchor re-anchors the
     * stationary geofence.
     */
    public final void onLocationUpdate(@Nullable Location location) {
        if (location == null) return;
        TSConfig config = TSConfig.getInstance(context);
        if (config.getIsMoving()) {
            // ── Pending-stationary bridge ─────────────────────────────────────────
            if (pendingStationary) {
                // The strict less-than means a fix of exactly 150 m does not resolve the bridge.
                if (location.hasAccuracy() && location.getAccuracy() < GHOST_ACCURACY_THRESHOLD_M) {
                    // Real GPS fix arrived — resolve the bridge immediately.
                    clearPendingStationary();
                    TSLog.logger.debug(TSLog.notice("SlcLocationProvider.onLocationUpdate: pending-stationary resolved"
                            + " hAcc=" + String.format("%.1f", location.getAccuracy()) + "m"
                            + " @ " + location.getLatitude() + "," + location.getLongitude()));
                    handleMotionChange(location, false, true);
                    return;
                }
                float stationaryRadius = config.geo().stationaryRadius;
                float activeRadius = (stationaryRadius > 0f) ? stationaryRadius : DEFAULT_STATIONARY_RADIUS_M;
                // Movement cancels only the bridge. isMoving stays true, and the next stationary
                // check runs whenever the scheduler fires it.
                if (anchorLocation != null && location.distanceTo(anchorLocation) > activeRadius) {
                    clearPendingStationary();
                    TSLog.logger.debug(TSLog.notice("SlcLocationProvider.onLocationUpdate: pending-stationary cancelled — movement detected ("
                            + String.format("%.0f", location.distanceTo(anchorLocation)) + "m)"));
                }
                return;
            }

            final Location anchor = anchorLocation;
            // The first fix after a moving transition without an anchor seeds it and starts the
            // stationary countdown.
            if (anchor == null) {
                anchorLocation = location;
                scheduleStationaryCheck();
                return;
            }
            float stationaryRadius = config.geo().stationaryRadius;
            float activeRadius = (stationaryRadius > 0f) ? stationaryRadius : DEFAULT_STATIONARY_RADIUS_M;
            // A fix within the stationary radius leaves the anchor and the scheduled check
            // untouched, so the countdown runs from the last real displacement. Example: with
            // radius 150 m, moving 120 m keeps the check, and 160 m restarts it.
            if (location.distanceTo(anchor) > activeRadius) {
                anchorLocation = location;
                scheduleStationaryCheck();
            }
            return;
        }

        // ── isMoving = false path ─────────────────────────────────────────────────
        final Location geofenceAnchor = stationaryGeofenceLocation;
        // Re-anchors only on a fix under the ghost threshold that beats the current anchor's
        // accuracy by more than 1 m, so equal or marginally better fixes do not churn the
        // geofence. Example: anchor hAcc 40 m re-anchors on 38.5 m but not on 39.5 m.
        if (geofenceAnchor != null
                && location.hasAccuracy()
                && location.getAccuracy() < GHOST_ACCURACY_THRESHOLD_M
                && location.getAccuracy() < geofenceAnchor.getAccuracy() - 1f) {
            TSLog.logger.debug(TSLog.notice("SlcLocationProvider.onLocationUpdate: stationary geofence re-anchored"
                    + " hAcc " + String.format("%.1f", geofenceAnchor.getAccuracy()) + "m"
                    + " → " + String.format("%.1f", location.getAccuracy()) + "m"
                    + " @ " + location.getLatitude() + "," + location.getLongitude()));
            stopStationaryGeofence();
            startStationaryGeofence(location);
            if (bestLocation == null || location.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = location;
            }
        }
    }

    // ─── Helpers ──────────────────────────────────────────────────────────────

    /** The more recent of two fixes, either of which may be null. */
    @Nullable
    public static Location newer(@Nullable Location a, @Nullable Location b) {
        if (a == null) return b;
        return (b != null && b.getTime() > a.getTime()) ? b : a;
    }

    @NonNull
    public static String priorityName(int p) {
        switch (p) {
            case 100: return "HIGH_ACCURACY";
            case 102: return "BALANCED";
            case 104: return "LOW_POWER";
            case 105: return "NO_POWER";
            default:  return "UNKNOWN(" + p + ")";
        }
    }

    /** Posts {@code callback}'s success on the UI handler; no-op when null. */
    public static void notifyCallback(final @Nullable TSCallback callback) {
        if (callback == null) {
            return;
        }
        // Success is always posted to the UI thread, even on the fallback paths that only update
        // isMoving.
        BackgroundGeolocation.getUiHandler().post(() -> callback.onSuccess());
    }
}
