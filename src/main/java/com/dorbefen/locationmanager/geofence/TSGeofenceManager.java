/*
 * Keeps the platform's geofence registrations in step with the stored geofences and the enabled
 * flag, and runs the per-fix check for polygons. A config listener on enabled, plus a check in the
 * constructor, queue EnabledFollower; its sync registers every stored geofence when enabled and
 * removes all of them otherwise. add and remove change the store first and then the platform. Each
 * registration or removal updates the active identifier set and emits geofenceschange. Polygons
 * are registered as their containing circle. startMonitoringPolygon adds each polygon to a map,
 * and while that map is non-empty a location request stays open and each locationUpdate fans out
 * into one task per polygon.
 */
package com.dorbefen.locationmanager.geofence;

import android.content.Context;
import android.location.Location;

import app.callback.ArgumentRunner;
import app.callback.CallbackAdapter;
import app.callback.CallbackRunner;
import app.callback.DeferredTask;
import app.callback.TaskRunner;
import app.location.GeofenceTriggerEntry;
import app.location.LocationClient;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.adapter.callback.TSCallback;
import com.dorbefen.locationmanager.adapter.callback.TSGeofencesChangeCallback;
import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.core.GeofenceStore;
import com.dorbefen.locationmanager.event.EventManager;
import com.dorbefen.locationmanager.event.GeofencesChangeEvent;
import com.dorbefen.locationmanager.event.LocationUpdate;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.service.GeofencingService;
import com.dorbefen.locationmanager.util.TSEventBus;
import com.google.android.gms.location.GeofenceBuilder;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import services.GeofenceMonitorProvider;

/**
 * Registers the stored geofences with the platform while tracking is enabled, and keeps the
 * polygon states: a polygon whose containing circle was entered is checked against each fix.
 */
public final class TSGeofenceManager {
    /**
     * volatile so that the double-checked getInstance publishes a fully constructed manager to
     * other threads.
     */
    private static volatile TSGeofenceManager instance;

    public final Context context;
    /** Identifiers the platform monitors. */
    private final Set<String> active = Collections.synchronizedSet(new LinkedHashSet<>());
    /**
     * polygons holds the polygons being checked against fixes, and polygonStates holds each one's
     * inside flag from the last checked fix. stopMonitoringPolygon drops an identifier from both.
     */
    private final Map<String, TSGeofence> polygons = new ConcurrentHashMap<>();
    private final Map<String, Boolean> polygonStates = new ConcurrentHashMap<>();

    /**
     * Runs once per process, inside getInstance's lock, and wires up the enabled listener and the
     * locationUpdate listener.
     */
    private TSGeofenceManager(Context context) {
        this.context = context;
        EnabledFollower follower = new EnabledFollower(this);
        TSConfig config = TSConfig.getInstance(context);
        config.on("enabled", follower);
        TSEventBus.get().on("locationUpdate", update -> {
            // While no polygon is monitored, a fix is dropped after this test. Otherwise the check
            // runs on the thread pool, off the calling thread.
            if (!polygons.isEmpty()) {
                BackgroundGeolocation.getThreadPool().execute(new ArgumentRunner(this, 13, update));
            }
        });
        // A process that starts enabled registers its geofences again.
        if (config.getEnabled()) {
            // Queued on the thread pool instead of called here, so the constructor returns without
            // calling the platform client.
            BackgroundGeolocation.getThreadPool().execute(new TaskRunner(5, follower));
        }
    }

    public static TSGeofenceManager getInstance(Context context) {
        TSGeofenceManager result = instance;
        if (result == null) {
            synchronized (TSGeofenceManager.class) {
                result = instance;
                if (result == null) {
                    // The application context is kept, so the singleton never holds on to an
                    // activity passed in by a caller.
                    instance = result = new TSGeofenceManager(context.getApplicationContext());
                }
            }
        }
        return result;
    }

    private LocationClient client() {
        return GeofenceMonitorProvider.getClient(context);
    }

    /** Stores the geofences (each replaces the one with its identifier) and registers them while enabled. */
    public void add(List<TSGeofence> geofences, TSCallback callback) {
        // If the store throws, the failure is reported on the UI handler and nothing is registered
        // with the platform.
        try {
            GeofenceStore.getInstance(context).create(geofences);
        } catch (RuntimeException e) {
            // String.valueOf turns a null message into the text "null" instead of passing null to
            // the callback.
            BackgroundGeolocation.getUiHandler().post(() -> callback.onFailure(String.valueOf(e.getMessage())));
            return;
        }
        if (TSConfig.getInstance(context).getEnabled()) {
            // Only the geofences passed in are registered. While tracking is disabled they stay in
            // the store and are registered on the next sync.
            register(new ArrayList<>(geofences));
        }
        // Success is posted whether or not tracking is enabled, without waiting for the platform
        // call, whose failure is only logged.
        BackgroundGeolocation.getUiHandler().post(new CallbackRunner(callback, 1));
    }

    /** Deletes the geofences (all of them when identifiers is null) and stops monitoring them. */
    public synchronized void remove(List<String> identifiers, TSCallback callback) {
        // The store deletion comes first, so a later sync, which reads the store, does not
        // register these identifiers again.
        GeofenceStore.getInstance(context).destroy(identifiers);
        List<String> off;
        // A null list means all: every registration made with the pending intent is removed, and
        // every active identifier is reported as off.
        if (identifiers == null) {
            client().removeGeofences(GeofencingService.getPendingIntent(context));
            off = new ArrayList<>(active);
        } else {
            // An empty list makes no platform call, and since off is then empty, no event is
            // emitted.
            if (!identifiers.isEmpty()) {
                client().removeGeofencesById(identifiers).addOnFailureListener(new CallbackAdapter(0, new FailureLogger("removeGeofences")));
            }
            off = new ArrayList<>(identifiers);
            // Only identifiers that were active are reported. For example, removing [a, x] while
            // [a, b] are active reports [a].
            off.retainAll(active);
        }
        for (String identifier : off) {
            // Polygon checks stop as well. For an identifier that is not a monitored polygon, this
            // changes nothing.
            stopMonitoringPolygon(identifier);
        }
        deactivated(off);
        BackgroundGeolocation.getUiHandler().post(new CallbackRunner(callback, 2));
    }

    /** Registers every stored geofence while tracking is enabled; removes them all when it is not. */
    private synchronized void sync() {
        if (TSConfig.getInstance(context).getEnabled()) {
            // Every stored geofence is registered again, including those already active, and
            // geofenceschange lists all of them as on.
            register(new ArrayList<>(GeofenceStore.getInstance(context).all()));
        } else {
            stop();
        }
    }

    private void stop() {
        // Removal goes through the pending intent, so it covers every registration made with it,
        // not only the identifiers in active.
        client().removeGeofences(GeofencingService.getPendingIntent(context));
        // A snapshot of the keys is iterated while stopMonitoringPolygon removes entries from the
        // map.
        for (String identifier : new ArrayList<>(polygons.keySet())) {
            stopMonitoringPolygon(identifier);
        }
        // A copy is taken because the same list is removed from active and then carried in the
        // event.
        deactivated(new ArrayList<>(active));
    }

    private void deactivated(List<String> identifiers) {
        active.removeAll(identifiers);
        // An empty list emits nothing, so stopping with nothing active stays silent.
        if (!identifiers.isEmpty()) {
            EventManager.getInstance(context).emit("geofenceschange", new GeofencesChangeEvent(new ArrayList<>(), identifiers));
        }
    }

    /** Re-registers every stored geofence. */
    public synchronized void reset() {
        TSLog.logger.warn(TSLog.warn("Geofencing reset: registering the stored geofences again"));
        // Calling stop before sync means that, while tracking is enabled, every active identifier
        // is reported off and then every stored geofence is reported on.
        stop();
        sync();
    }

    /** While any polygon is monitored, fixes are asked for and reach {@link #checkPolygons(LocationUpdate)}. */
    public synchronized void startMonitoringPolygon(TSGeofence geofence) {
        String identifier = geofence.getIdentifier();
        // putIfAbsent keeps an inside flag already set by earlier fixes. A new entry starts from
        // the stored entry state and is inside only for INSIDE, so PENDING_EXIT starts as outside.
        polygonStates.putIfAbsent(identifier, geofence.getEntryState() == TSGeofence.EntryState.INSIDE.value());
        // Location updates are requested only when the first polygon is added. Adding another
        // polygon, or re-adding one already present, makes no new request.
        if (polygons.put(identifier, geofence) == null && polygons.size() == 1) {
            LocationRequest request = LocationRequest.create();
            request.priority = 100;
            request.setInterval(10_000L);
            request.setFastestInterval(0L);
            request.setSmallestDisplacement(0f);
            client().requestLocationUpdates(request, GeofencingService.getPolygonPendingIntent(context))
                    .addOnFailureListener(new CallbackAdapter(0, new FailureLogger("polygon location updates")));
        }
    }

    public synchronized void stopMonitoringPolygon(String identifier) {
        polygonStates.remove(identifier);
        // Updates are removed only when the last polygon goes. An unknown identifier has its state
        // cleared but changes nothing else.
        if (polygons.remove(identifier) != null && polygons.isEmpty()) {
            client().removeLocationUpdates(GeofencingService.getPolygonPendingIntent(context));
        }
    }

    /** Whether the last fix checked found the device inside the polygon. */
    public boolean getPolygonState(String identifier) {
        // An unknown identifier, or one with no state yet, reads as outside.
        return Boolean.TRUE.equals(polygonStates.get(identifier));
    }

    public void setPolygonState(String identifier, boolean inside) {
        polygonStates.put(identifier, inside);
    }

    /** CallbackRunner 1: the geofences were added. */
    public static void reportAdded(TSCallback callback) {
        callback.onSuccess();
    }

    /** CallbackRunner 2: the geofences were removed. */
    public static void reportRemoved(TSCallback callback) {
        callback.onSuccess();
    }

    /** A fix for the polygons being monitored (ArgumentRunner 13): each is checked on its own. */
    public void checkPolygons(LocationUpdate update) {
        Location location = update.location;
        for (TSGeofence polygon : polygons.values()) {
            // Each polygon gets its own task, read from the live map. A polygon added or removed
            // during this loop may or may not be checked against this fix.
            BackgroundGeolocation.getThreadPool().execute(new DeferredTask(context, polygon, location, 15));
        }
    }

    /** Geofences to register (ArgumentRunner 14): the platform monitors them, geofenceschange tells. */
    public void register(ArrayList geofences) {
        // An empty list does nothing: no platform call and no event.
        if (geofences.isEmpty()) return;
        List<GeofenceTriggerEntry> entries = new ArrayList<>();
        List<TSGeofence> on = new ArrayList<>();
        for (Object item : geofences) {
            // The raw list is cast item by item, so anything other than a TSGeofence throws
            // ClassCastException before the platform is called.
            TSGeofence geofence = (TSGeofence) item;
            GeofenceBuilder builder = new GeofenceBuilder();
            builder.requestId = geofence.getIdentifier();
            builder.setCircularRegion(geofence.getLatitude(), geofence.getLongitude(), geofence.getRadius());
            builder.setExpirationDuration(-1L);
            // ENTER and EXIT always, so that the entry state stays right; DWELL of a polygon is its own.
            builder.transitionTypes = 1 | 2 | (geofence.getNotifyOnDwell() && !geofence.isPolygon() ? 4 : 0);
            entries.add(builder.build());
            on.add(geofence);
        }
        int initialTrigger = TSConfig.getInstance(context).geo().geofenceInitialTriggerEntry ? 1 : 0;
        client().addGeofences(new GeofencingRequest(entries, initialTrigger, null), GeofencingService.getPendingIntent(context))
                .addOnFailureListener(new CallbackAdapter(0, new FailureLogger("addGeofences")));
        // Identifiers are marked active right after the request is made, without waiting for it. A
        // failure is only logged through FailureLogger.
        for (TSGeofence geofence : on) {
            active.add(geofence.getIdentifier());
        }
        // The event lists every geofence in this call, including any that were already active.
        EventManager.getInstance(context).emit("geofenceschange", new GeofencesChangeEvent(on, new ArrayList<>()));
    }

    /** Removes a geofenceschange listener (ListenerCloser 14). */
    public void removeListener(TSGeofencesChangeCallback callback) {
        EventManager.getInstance(context).removeListener("geofenceschange", callback);
    }

    /** Adds one geofence for BackgroundGeolocation.addGeofence (ArgumentRunner 15). */
    public static final class GeofenceAdder {
        public final TSGeofenceManager manager;
        public final TSCallback callback;

        public GeofenceAdder(TSGeofenceManager manager, TSCallback callback) {
            this.manager = manager;
            this.callback = callback;
        }

        public void add(TSGeofence geofence) {
            // The single geofence goes through the same store-then-register path as a batch, and
            // the callback is told once.
            manager.add(Collections.singletonList(geofence), callback);
        }
    }

    /** Follows the enabled flag: geofences are monitored only while tracking is enabled. */
    public static final class EnabledFollower implements TSConfig.EventListener<Boolean> {
        public final TSGeofenceManager manager;

        public EnabledFollower(TSGeofenceManager manager) {
            this.manager = manager;
        }

        @Override
        public void onChange(Boolean enabled) {
            // The new value is ignored. sync rereads the enabled flag when it runs and is
            // synchronized, so the last sync to run acts on the current flag.
            BackgroundGeolocation.getThreadPool().execute(new TaskRunner(5, this));
        }

        /** TaskRunner 5. */
        public void sync() {
            manager.sync();
        }
    }

    /** A geofencing client call failed (CallbackAdapter onFailure). */
    public static final class FailureLogger {
        public final String action;

        public FailureLogger(String action) {
            this.action = action;
        }

        public void log(Exception error) {
            TSLog.logger.error(TSLog.error("Geofencing " + action + " failed: " + error.getMessage()), error);
        }
    }
}
