/*
 * The process-wide entry point of the library: public calls become work on one cached thread pool,
 * and callbacks come back to the main thread through one Handler. The constructor registers
 * listeners on six config keys and subscribes to the EventBus, whose motion-change and geofence
 * events are re-emitted through EventManager. ready saves the config off the main thread, then
 * finishReady runs on the main thread, marks events ready and resumes tracking if it is still
 * enabled in location mode. start checks location permission first and may ask the user before it
 * enables tracking. Each subscription returns a ListenerCloser token that stores the listener and
 * a kind number.
 */
package com.dorbefen.locationmanager.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import app.callback.ArgumentRunner;
import app.callback.CallbackAdapter;
import app.callback.CallbackForwarder;
import app.callback.CallbackRunner;
import app.callback.ConfigChangeListener;
import app.callback.DeferredTask;
import app.callback.EventForwarder;
import app.callback.ListenerCloser;
import app.callback.TaskRunner;

import com.dorbefen.locationmanager.a.AuthorizationListener;
import com.dorbefen.locationmanager.adapter.callback.TSActivityChangeCallback;
import com.dorbefen.locationmanager.adapter.callback.TSCallback;
import com.dorbefen.locationmanager.adapter.callback.TSConnectivityChangeCallback;
import com.dorbefen.locationmanager.adapter.callback.TSEnabledChangeCallback;
import com.dorbefen.locationmanager.adapter.callback.TSGeofenceCallback;
import com.dorbefen.locationmanager.adapter.callback.TSGeofenceExistsCallback;
import com.dorbefen.locationmanager.adapter.callback.TSGeofencesChangeCallback;
import com.dorbefen.locationmanager.adapter.callback.TSGetGeofenceCallback;
import com.dorbefen.locationmanager.adapter.callback.TSGetGeofencesCallback;
import com.dorbefen.locationmanager.adapter.callback.TSHeartbeatCallback;
import com.dorbefen.locationmanager.adapter.callback.TSHttpResponseCallback;
import com.dorbefen.locationmanager.adapter.callback.TSLocationCallback;
import com.dorbefen.locationmanager.adapter.callback.TSLocationProviderChangeCallback;
import com.dorbefen.locationmanager.adapter.callback.TSNotificationActionCallback;
import com.dorbefen.locationmanager.adapter.callback.TSPlayServicesConnectErrorCallback;
import com.dorbefen.locationmanager.adapter.callback.TSPowerSaveChangeCallback;
import com.dorbefen.locationmanager.adapter.callback.TSScheduleCallback;
import com.dorbefen.locationmanager.adapter.callback.TSSecurityExceptionCallback;
import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.core.GeofenceStore;
import com.dorbefen.locationmanager.device.DeviceMonitor;
import com.dorbefen.locationmanager.event.EventManager;
import com.dorbefen.locationmanager.event.GeofenceEvent;
import com.dorbefen.locationmanager.event.MotionChangeEvent;
import com.dorbefen.locationmanager.event.PowerSaveModeChangeEvent;
import com.dorbefen.locationmanager.geofence.TSGeofence;
import com.dorbefen.locationmanager.geofence.TSGeofenceManager;
import com.dorbefen.locationmanager.location.Odometer;
import com.dorbefen.locationmanager.location.PassiveLocationProvider;
import com.dorbefen.locationmanager.location.SlcLocationProvider;
import com.dorbefen.locationmanager.location.TSCurrentPositionRequest;
import com.dorbefen.locationmanager.location.TSLocationManager;
import com.dorbefen.locationmanager.location.TSWatchPositionRequest;
import com.dorbefen.locationmanager.scheduler.TSScheduleManager;
import com.dorbefen.locationmanager.service.TrackingService;

import java.util.Collections;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The library's front: tracking control, positions, geofences, schedule and the event
 * subscriptions. One instance per process, over the application context.
 */
public final class BackgroundGeolocation {
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile BackgroundGeolocation instance;
    /**
     * A cached pool creates threads on demand and reuses idle ones; BootReceiver also runs its
     * work here through getThreadPool.
     */
    private static final ExecutorService threadPool = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper; every callback this class delivers is posted through it.
     */
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    public final Context context;
    /**
     * Written by ready on the caller's thread and read and cleared by finishReady on the main
     * thread; a second ready before that replaces the first callback.
     */
    private volatile TSCallback readyCallback;
    private volatile Activity activity;

    private BackgroundGeolocation(Context context) {
        this.context = context;
        TSConfig config = TSConfig.getInstance(context);
        // CallbackAdapter 0 routes "enabled" changes to emitEnabledChange.
        config.on("enabled", new CallbackAdapter(0, this));
        // The ConfigChangeListener index picks the handler: 0 useSignificantChangesOnly, 1
        // disableStopDetection, 2 desiredAccuracy, 3 disableMotionActivityUpdates, 4
        // locationAuthorizationRequest, each ending in the matching on...Change method below.
        config.on("useSignificantChangesOnly", new ConfigChangeListener(this, config, 0));
        config.on("disableStopDetection", new ConfigChangeListener(this, config, 1));
        config.on("desiredAccuracy", new ConfigChangeListener(this, config, 2));
        // Area hooks
        DeviceMonitor.getInstance(context);
        config.on("disableMotionActivityUpdates", new ConfigChangeListener(this, config, 3));
        config.on("locationAuthorizationRequest", new ConfigChangeListener(this, config, 4));
        TSGeofenceManager.getInstance(context);
        // EventBus delivers to the two @Subscribe methods below from the moment the singleton is
        // first built.
        EventBus.getDefault().register(this);
    }

    /** Motion changes are posted on the EventBus; listeners get them as "motionchange". */
    @Subscribe
    public void onMotionChangeEvent(MotionChangeEvent event) {
        // EventManager is looked up on each emit rather than cached in a field.
        events().emit("motionchange", event);
    }

    /** Geofence transitions are posted on the EventBus; listeners get them as "geofence". */
    @Subscribe
    public void onGeofenceEvent(GeofenceEvent event) {
        events().emit("geofence", event);
    }

    /**
     * Only the first caller's context is used; later calls return the same instance and ignore
     * their argument.
     */
    public static BackgroundGeolocation getInstance(Context context) {
        BackgroundGeolocation result = instance;
        if (result == null) {
            synchronized (BackgroundGeolocation.class) {
                result = instance;
                if (result == null) {
                    // The application context is stored, so the singleton holds no activity.
                    instance = result = new BackgroundGeolocation(context.getApplicationContext());
                }
            }
        }
        return result;
    }

    public static ExecutorService getThreadPool() {
        return threadPool;
    }

    public static Handler getUiHandler() {
        return uiHandler;
    }

    private EventManager events() {
        return EventManager.getInstance(context);
    }

    // ---------------------------------------------------------------------
    // Tracking
    // ---------------------------------------------------------------------

    public void ready(TSCallback callback) {
        // The callback is stored before the work is queued, so finishReady, which runs after
        // doReady, finds it.
        readyCallback = callback;
        // ArgumentRunner 0 runs doReady with the config on a pool thread.
        threadPool.execute(new ArgumentRunner(this, 0, TSConfig.getInstance(context)));
    }

    public void start(TSCallback callback) {
        // ArgumentRunner 1 runs doStart on the pool, since it may first have to ask for
        // permission.
        threadPool.execute(new ArgumentRunner(this, 1, callback));
    }

    public void stop(TSCallback callback) {
        // Runs on the caller's thread: enabled is cleared first, then the providers and service
        // stop, and only then is the callback posted to the main thread.
        TSConfig.getInstance(context).setEnabled(false);
        endTracking();
        uiHandler.post(new CallbackRunner(callback, 0));
    }

    /** Tracking in geofence-only mode: no location updates, the stored geofences monitored. */
    public void startGeofences(TSCallback callback) {
        TSConfig config = TSConfig.getInstance(context);
        // The mode is written before enabled, so any reaction to the enabled change already reads
        // geofence mode; beginTracking is not called here.
        config.setTrackingMode(TSConfig.TRACKING_MODE_GEOFENCE);
        config.setEnabled(true);
        uiHandler.post(new CallbackRunner(callback, 0));
    }

    public void changePace(boolean isMoving) {
        TSLocationManager.getInstance(context).requestMotionChange(isMoving);
    }

    public void getCurrentPosition(TSCurrentPositionRequest request) {
        TSLocationManager.getInstance(context).getCurrentPosition(request);
    }

    public void watchPosition(TSWatchPositionRequest request) {
        TSLocationManager.getInstance(context).watchPosition(request);
    }

    public void stopWatchPosition(TSCallback callback) {
        TSLocationManager.getInstance(context).stopWatchPosition();
        uiHandler.post(new CallbackRunner(callback, 0));
    }

    public float getOdometer() {
        // The odometer value is narrowed to float, so precision beyond float's range is lost.
        return (float) Odometer.getInstance(context).getOdometer();
    }

    public void setOdometer(Double value, TSLocationCallback callback) {
        // DeferredTask 0 runs doSetOdometer on a pool thread with the manager, value and callback.
        threadPool.execute(new DeferredTask(TSLocationManager.getInstance(context), value, callback, 0));
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** The host activity is gone: with app.stopOnTerminate, tracking ends with it. */
    public void onActivityDestroy() {
        // The activity reference is cleared in every case; tracking ends only when stopOnTerminate
        // and enabled are both set.
        activity = null;
        TSConfig config = TSConfig.getInstance(context);
        if (config.app().stopOnTerminate && config.getEnabled()) {
            config.setEnabled(false);
            endTracking();
        }
    }

    public void removeListeners() {
        // Removes all listeners, including those whose tokens have not been closed.
        events().clearAll();
    }

    public boolean startSchedule() {
        // With no schedule configured, nothing starts and the caller gets false.
        if (!TSConfig.getInstance(context).hasSchedule()) return false;
        TSScheduleManager.getInstance(context).start();
        return true;
    }

    public void stopSchedule() {
        TSScheduleManager.getInstance(context).stop();
    }

    public Boolean isPowerSaveMode() {
        return DeviceMonitor.isPowerSaveMode(context);
    }

    public void startTone(int tone) {
        // A debug sound: plays only while logger.debug is on, and never fails the caller.
        if (!TSConfig.getInstance(context).logger().debug) return;
        try {
            android.media.ToneGenerator generator = new android.media.ToneGenerator(android.media.AudioManager.STREAM_NOTIFICATION, android.media.ToneGenerator.MAX_VOLUME);
            // A 1000 ms tone; release is posted 1500 ms later, so it comes after the tone has
            // ended.
            generator.startTone(tone, 1000);
            uiHandler.postDelayed(generator::release, 1500);
        } catch (RuntimeException e) {
            com.dorbefen.locationmanager.logger.TSLog.logger.warn("startTone failed: " + e);
        }
    }

    // ---------------------------------------------------------------------
    // Geofences
    // ---------------------------------------------------------------------

    public void addGeofence(TSGeofence geofence, TSCallback callback) {
        // The single geofence is added on a pool thread through a GeofenceAdder that holds the
        // manager and the callback.
        threadPool.execute(new ArgumentRunner(new TSGeofenceManager.GeofenceAdder(TSGeofenceManager.getInstance(context), callback), 15, geofence));
    }

    public void addGeofences(List<TSGeofence> geofences, TSCallback callback) {
        TSGeofenceManager manager = TSGeofenceManager.getInstance(context);
        // The manager is fetched on the caller's thread; only the add itself runs on the pool.
        threadPool.execute(() -> manager.add(geofences, callback));
    }

    public void geofenceExists(String identifier, TSGeofenceExistsCallback callback) {
        threadPool.execute(() -> {
            // The store is read on a pool thread, and only the boolean result is posted to the
            // main thread.
            boolean exists = GeofenceStore.getInstance(context).exists(identifier);
            uiHandler.post(() -> callback.onResult(exists));
        });
    }

    public void getGeofence(String identifier, TSGetGeofenceCallback callback) {
        threadPool.execute(() -> {
            TSGeofence geofence = GeofenceStore.getInstance(context).getGeofence(identifier);
            uiHandler.post(() -> {
                // A null lookup becomes a failure whose message carries the identifier asked for.
                if (geofence != null) callback.onSuccess(geofence);
                else callback.onFailure("Geofence not found: " + identifier);
            });
        });
    }

    public void getGeofences(TSGetGeofencesCallback callback) {
        threadPool.execute(() -> {
            List<TSGeofence> geofences = GeofenceStore.getInstance(context).all();
            uiHandler.post(() -> callback.onSuccess(geofences));
        });
    }

    public void removeGeofence(String identifier, TSCallback callback) {
        // One identifier goes through the list path as a one-element list.
        removeGeofences(Collections.singletonList(identifier), callback);
    }

    public void removeGeofences(List<String> identifiers, TSCallback callback) {
        TSGeofenceManager manager = TSGeofenceManager.getInstance(context);
        threadPool.execute(() -> manager.remove(identifiers, callback));
    }

    public void removeGeofences(TSCallback callback) {
        // Passes a null identifier list down the same path as the list overload.
        removeGeofences(null, callback);
    }

    // ---------------------------------------------------------------------
    // Event subscriptions: each returns a token that removes exactly that listener.
    // ---------------------------------------------------------------------

    public AutoCloseable onLocation(TSLocationCallback callback) {
        // CallbackForwarder kind 1 stands for "location"; removeListener(CallbackForwarder) relies
        // on that kind to find the right event name.
        return subscribe("location", new CallbackForwarder(callback, 1), 10);
    }

    public AutoCloseable onMotionChange(TSLocationCallback callback) {
        // Kind 0 marks the forwarder as a "motionchange" listener for removal.
        return subscribe("motionchange", new CallbackForwarder(callback, 0), 10);
    }

    public AutoCloseable onActivityChange(TSActivityChangeCallback callback) {
        return subscribe("activitychange", callback, 12);
    }

    public AutoCloseable onConnectivityChange(TSConnectivityChangeCallback callback) {
        return subscribe("connectivitychange", callback, 4);
    }

    public AutoCloseable onEnabledChange(TSEnabledChangeCallback callback) {
        return subscribe("enabledchange", callback, 5);
    }

    public AutoCloseable onGeofence(TSGeofenceCallback callback) {
        return subscribe("geofence", callback, 7);
    }

    public AutoCloseable onGeofencesChange(TSGeofencesChangeCallback callback) {
        return subscribe("geofenceschange", callback, 11);
    }

    public AutoCloseable onHeartbeat(TSHeartbeatCallback callback) {
        return subscribe("heartbeat", callback, 0);
    }

    public AutoCloseable onHttp(TSHttpResponseCallback callback) {
        return subscribe("http", callback, 1);
    }

    public AutoCloseable onNotificationAction(TSNotificationActionCallback callback) {
        return subscribe("notificationaction", callback, 8);
    }

    public AutoCloseable onLocationProviderChange(TSLocationProviderChangeCallback callback) {
        return subscribe("providerchange", callback, 2);
    }

    public AutoCloseable onSchedule(TSScheduleCallback callback) {
        return subscribe("schedule", callback, 9);
    }

    public AutoCloseable onPowerSaveChange(TSPowerSaveChangeCallback callback) {
        // The power-save callback is wrapped in an EventForwarder, and that wrapper is what is
        // registered and what removal matches.
        return subscribe("powersavechange", new EventForwarder(0, callback), 3);
    }

    /**
     * The same listener object is added and stored in the token, since removal must match that
     * object; a wrapper made anew would not be found.
     */
    private AutoCloseable subscribe(String event, EventManager.EventListener<?> listener, int kind) {
        events().addListener(event, listener);
        // The kind tells ListenerCloser which removeListener overload to use for this listener.
        return new ListenerCloser(events(), listener, kind);
    }

    // Listener removal, one per ListenerCloser kind.
    public static void removeListener(EventManager em, TSHeartbeatCallback l) { em.removeListener("heartbeat", l); }
    public static void removeListener(EventManager em, TSHttpResponseCallback l) { em.removeListener("http", l); }
    public static void removeListener(EventManager em, TSLocationProviderChangeCallback l) { em.removeListener("providerchange", l); }
    public static void removeListener(EventManager em, EventForwarder l) { em.removeListener("powersavechange", l); }
    public static void removeListener(EventManager em, TSConnectivityChangeCallback l) { em.removeListener("connectivitychange", l); }
    public static void removeListener(EventManager em, TSEnabledChangeCallback l) { em.removeListener("enabledchange", l); }
    public static void removeListener(EventManager em, TSPlayServicesConnectErrorCallback l) { em.removeListener("playservicesconnecterror", l); }
    public static void removeListener(EventManager em, TSGeofenceCallback l) { em.removeListener("geofence", l); }
    public static void removeListener(EventManager em, TSNotificationActionCallback l) { em.removeListener("notificationaction", l); }
    public static void removeListener(EventManager em, TSScheduleCallback l) { em.removeListener("schedule", l); }
    public static void removeListener(EventManager em, TSGeofencesChangeCallback l) { em.removeListener("geofenceschange", l); }
    public static void removeListener(EventManager em, TSActivityChangeCallback l) { em.removeListener("activitychange", l); }
    public static void removeListener(EventManager em, TSSecurityExceptionCallback l) { em.removeListener("securityexception", l); }

    /** A location listener: its kind names the event it was added under. */
    public static void removeListener(EventManager em, CallbackForwarder l) {
        // Kind 0 maps to "motionchange", kind 1 to "location", and any other kind to
        // "locationerror"; e.g. a forwarder made by onLocation has kind 1 and is removed from
        // "location".
        em.removeListener(l.kind == 0 ? "motionchange" : (l.kind == 1 ? "location" : "locationerror"), l);
    }

    /** Delivers a motionchange to a location callback. */
    public static void deliverMotionChange(TSLocationCallback callback, MotionChangeEvent event) {
        // A motion-change listener receives only the location event inside the motion change.
        callback.onLocation(event.getLocationEvent());
    }

    public static void deliverPowerSaveChange(TSPowerSaveChangeCallback callback, PowerSaveModeChangeEvent event) {
        // The event is reduced to its power-save flag before it reaches the callback.
        callback.onPowerSaveChange(event.isPowerSaveMode());
    }

    // ---------------------------------------------------------------------
    // Workers and config reactions run through the app.callback classes.
    // ---------------------------------------------------------------------

    /** setOdometer's worker (DeferredTask 0). */
    public static void doSetOdometer(TSLocationManager manager, Double value, TSLocationCallback callback) {
        // The odometer is set before the position request, so the request runs after the new value
        // is in place.
        Odometer.getInstance(manager.context).setOdometer(value);
        // One sample, not persisted: the callback receives a fresh position and nothing is stored.
        manager.getCurrentPosition(((TSCurrentPositionRequest.Builder) new TSCurrentPositionRequest.Builder(manager.context)
                .setSamples(1).setPersist(false).setCallback(callback)).build());
    }

    /** ready's worker (ArgumentRunner 0). */
    public void doReady(TSConfig config) {
        // The override is set before persistSync so the synchronous write runs with it on; all of
        // this stays on the pool thread.
        TSConfig.setPersistOverride(true);
        config.persistSync();
        config.setFirstBoot(false);
        Odometer.getInstance(context).configure(config);
        // TaskRunner 0 posts finishReady to the main thread after the config work is done.
        uiHandler.post(new TaskRunner(0, this));
    }

    /** start's worker (ArgumentRunner 1). */
    public void doStart(TSCallback callback) {
        // Permission is asked for only when both fine and coarse are missing; either one alone is
        // enough to go on.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Asks the user first; start goes on once location is granted.
            ArrayList<String> permissions = new ArrayList<>(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION));
            AuthorizationListener answer = status -> {
                // Status 2 is the denied outcome; the callback gets a failure and nothing is
                // enabled.
                if (status.status == 2) {
                    callback.onFailure("Location permission denied");
                } else {
                    // Any other status queues doStart again, which checks the permissions once
                    // more before enabling.
                    threadPool.execute(new ArgumentRunner(this, 1, callback));
                }
            };
            // DeferredTask 27 carries the permission list and the answer listener onto the pool.
            threadPool.execute(new DeferredTask(context, permissions, answer, 27));
            // Returns with tracking untouched; the answer listener decides what happens next.
            return;
        }
        TSConfig config = TSConfig.getInstance(context);
        // Enabled and location mode are written before beginTracking, which reads the config.
        config.setEnabled(true);
        config.setTrackingMode(TSConfig.TRACKING_MODE_LOCATION);
        beginTracking();
        uiHandler.post(new CallbackRunner(callback, 0));
    }

    /** Main-thread step after ready (TaskRunner 0). */
    public void finishReady() {
        // Events are marked ready before tracking resumes, so its first events have a ready
        // EventManager.
        events().ready();
        TSConfig config = TSConfig.getInstance(context);
        if (config.getEnabled() && config.isLocationTrackingMode()) {
            // Tracking resumes here only if it was left enabled in location mode; geofence mode is
            // not restarted by this step.
            beginTracking();
        }
        TSCallback callback = readyCallback;
        // The callback is cleared before it is called, so one ready call gets at most one answer.
        readyCallback = null;
        if (callback != null) callback.onSuccess();
    }

    /** Starts location tracking: fused updates, a first motion change, the foreground service. */
    private void beginTracking() {
        TSConfig config = TSConfig.getInstance(context);
        // The significant-changes path returns early, so neither TSLocationManager tracking nor
        // TrackingService starts.
        if (config.geo().useSignificantChangesOnly) {
            // Significant changes only: no foreground service; the SLC provider resumes the motion
            // state (a stationary or a moving exit geofence), and passive fixes keep it current.
            SlcLocationProvider slc = SlcLocationProvider.getInstance(context);
            slc.configureFromGeoState(config.geo());
            slc.start();
            PassiveLocationProvider.getInstance(context).start();
            // The SLC provider restores the motion state after its start and the passive
            // provider's start.
            slc.resumeMotionState(true);
            return;
        }
        TSLocationManager manager = TSLocationManager.getInstance(context);
        manager.startTracking();
        // Tracking starts in the moving state, then the foreground service is started.
        manager.requestMotionChange(true);
        TrackingService.start(context);
    }

    private void endTracking() {
        // Both providers and the service are stopped whichever path beginTracking took.
        SlcLocationProvider.getInstance(context).stop();
        PassiveLocationProvider.getInstance(context).stop();
        TrackingService.stop(context);
    }

    /** "config:enabled" (CallbackAdapter 0): tells the enabledchange listeners. */
    public void emitEnabledChange(Boolean enabled) {
        events().emit("enabledchange", enabled);
    }

    /** "config:useSignificantChangesOnly" (ConfigChangeListener 0): tracking moves to the other provider. */
    public void onUseSignificantChangesOnlyChange(TSConfig config, Boolean value) {
        // Only a running location-mode tracker is restarted; endTracking then beginTracking lets
        // beginTracking read the new flag and choose the provider again.
        if (config.getEnabled() && config.isLocationTrackingMode()) {
            endTracking();
            beginTracking();
        }
    }

    /** "config:disableStopDetection" (ConfigChangeListener 1): the stop timer follows it. */
    public void onDisableStopDetectionChange(TSConfig config, Boolean value) {
        TSLocationManager.getInstance(context).onStopDetectionChange();
    }

    /** "config:desiredAccuracy" (ConfigChangeListener 2): running updates are requested again. */
    public void onDesiredAccuracyChange(TSConfig config, Integer value) {
        TSLocationManager manager = TSLocationManager.getInstance(context);
        // Updates are requested again only while already tracking, so an accuracy change never
        // starts tracking by itself.
        if (manager.isTracking()) manager.startTracking();
    }

    /** "config:disableMotionActivityUpdates" (ConfigChangeListener 3): the device monitors start over with it. */
    public void onDisableMotionActivityUpdatesChange(TSConfig config, Boolean value) {
        // The device monitors restart, so the new disableMotionActivityUpdates value takes effect.
        DeviceMonitor.getInstance(context).restart();
    }

    /** "config:locationAuthorizationRequest" (ConfigChangeListener 4): while enabled, the permission it names is asked for. */
    public void onLocationAuthorizationRequestChange(TSConfig config, String value) {
        DeviceMonitor.getInstance(context).requestAuthorization();
    }
}
