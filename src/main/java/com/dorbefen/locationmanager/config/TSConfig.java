/*
 * Holds the process-wide configuration for location tracking in two parts: an immutable
 * ConfigState of grouped settings, and a RuntimeState of flags such as enabled, moving and
 * tracking mode. Each part is kept in an AtomicReference and swapped whole. Construction seeds
 * defaults and hydrates from one JSON snapshot in SharedPreferences; if the user has not unlocked
 * the device yet, it defers that until they do, then runs queued ready callbacks. Changes go
 * through an Editor driven by FieldIndex/SpecIndex metadata. Committing one diffs old against new
 * state, writes the combined config-plus-runtime snapshot back to preferences and emits change
 * events on TSEventBus channels. Static flags decide whether snapshots may be written at all and
 * let tests reset the process-wide state.
 */
package com.dorbefen.locationmanager.config;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.os.UserManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorbefen.locationmanager.core.CoreBootstrap;
import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.config.edit.Editor;
import com.dorbefen.locationmanager.config.io.JsonIO;
import com.dorbefen.locationmanager.config.meta.FieldIndex;
import com.dorbefen.locationmanager.config.meta.SpecIndex;
import com.dorbefen.locationmanager.config.meta.StateFactory;
import com.dorbefen.locationmanager.config.state.ActivityState;
import com.dorbefen.locationmanager.config.state.AppState;
import com.dorbefen.locationmanager.config.state.AuthState;
import com.dorbefen.locationmanager.config.state.ConfigState;
import com.dorbefen.locationmanager.config.state.GeoState;
import com.dorbefen.locationmanager.config.state.HttpState;
import com.dorbefen.locationmanager.config.state.LoggerState;
import com.dorbefen.locationmanager.config.state.PersistenceState;
import com.dorbefen.locationmanager.config.state.RuntimeState;
import com.dorbefen.locationmanager.config.util.AccuracyTranslator;
import com.dorbefen.locationmanager.config.util.DiffUtil;
import com.dorbefen.locationmanager.device.DeviceInfo;
import com.dorbefen.locationmanager.event.ConfigChangeEvent;
import com.dorbefen.locationmanager.lifecycle.LifecycleManager;
import com.dorbefen.locationmanager.location.Odometer;
import com.dorbefen.locationmanager.location.TSLocation;
import com.dorbefen.locationmanager.location.filter.LocationMetricsEngine;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.service.TrackingService;
import com.dorbefen.locationmanager.util.Sensors;
import com.dorbefen.locationmanager.util.TSEventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unified, modular configuration system.
 *
 * <p>
 * - Spec-driven {@link FieldIndex} / {@link SpecIndex}
 * - Generic {@link Editor} with nested views
 * - Global readiness gating via {@link #configured}
 * - DIRECT_BOOT safe hydration from SharedPreferences
 * - {@link Editor.Source#HYDRATE} editor when applying prefs
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class TSConfig {

    // Root event-bus channel. Group and key channels append ":" and then a group name, a key, or
    // "group.key", giving "config:<group>", "config:<key>" and "config:<group>.<key>".
    public static final String CONFIG_TAG = "config";
    // The whole state is stored as one JSON string under STATE_JSON_KEY in this preferences file.
    // loadFromPrefs reads it, and persistState either overwrites it or removes it.
    public static final String PREFS_NAME = "tsconfig2_dev";
    public static final String STATE_JSON_KEY = "state_json";

    // ---------------------------------------------------------------------
    // Singleton (holds the application context).
    // SharedPreferences remain the source of truth.
    // ---------------------------------------------------------------------
    @SuppressLint("StaticFieldLeak")
    public static volatile TSConfig instance;

    // Double-checked locking. The volatile read outside the lock skips synchronization once an
    // instance exists, and the second read inside the lock stops two threads that both saw null
    // from constructing twice. Only the application context is kept, so an Activity passed in is
    // not retained. After resetStatics clears instance, the next call runs the full constructor
    // again: hydrate, bootstrap, logging and the headless check.
    public static TSConfig getInstance(@NonNull Context context) {
        TSConfig inst = instance;
        if (inst == null) {
            synchronized (TSConfig.class) {
                inst = instance;
                if (inst == null) {
                    instance = inst = new TSConfig(context.getApplicationContext());
                }
            }
        }
        return inst;
    }


    // ---------------------------------------------------------------------
    // Public constants
    // ---------------------------------------------------------------------
    /** TrackingMode: tracking is driven only by configured geofences. */
    public static final int TRACKING_MODE_GEOFENCE = 0;
    /** TrackingMode: full continuous location tracking. */
    public static final int TRACKING_MODE_LOCATION = 1;

    // ---------------------------------------------------------------------
    // Global readiness gates / globals
    // ---------------------------------------------------------------------
    public static final AtomicBoolean unlockPending = new AtomicBoolean(false);

    // Turns true once the initial hydrate is done, or on a locked device once defaults are
    // accepted until unlock. onReady and notifyReadyCallbacks use it to choose between running
    // callbacks at once and queuing them.
    public static final AtomicBoolean loaded = new AtomicBoolean(false);
    // isReady needs configured and persistOverride both true (outside test mode) before
    // persistState will write a snapshot; setPersistOverride sets both.
    public static final AtomicBoolean configured = new AtomicBoolean(false);
    public static final AtomicBoolean persistOverride = new AtomicBoolean(false);

    // Load/hydrate timers (elapsedRealtime), set around loadFromPrefs().
    public static final AtomicLong loadStartTime =
            new AtomicLong(0);

    // Both timers hold SystemClock.elapsedRealtime values. They are stamped only while still 0, so
    // only the first load after a reset is timed; resetStatics sets them back to 0.
    public static final AtomicLong loadEndTime =
            new AtomicLong(0);



    // testMode makes isReady return true and permits debugReloadFromPrefs. commitSync switches
    // persistState from the asynchronous apply() to a blocking commit().
    public static volatile boolean testMode = false;
    public static volatile boolean commitSync = false;

    // ---------------------------------------------------------------------
    // Introspection indices
    // ---------------------------------------------------------------------
    public static final FieldIndex fieldIndex = FieldIndex.build();
    // Built from fieldIndex, so it must stay declared after it: static initializers run in textual
    // order, and reversing them would hand SpecIndex.build a null index.
    public static final SpecIndex specIndex = SpecIndex.build(fieldIndex);

    // ---------------------------------------------------------------------
    // Immutable config holders
    // ---------------------------------------------------------------------
    public final AtomicReference<ConfigState> configState = new AtomicReference<>();
    // Starts from defaults and is only ever replaced with non-null states in this class, which is
    // why the runtime getters dereference get() without a null check.
    public final AtomicReference<RuntimeState> runtimeState = new AtomicReference<>(RuntimeState.defaults());

    // ---------------------------------------------------------------------
    // Context
    // ---------------------------------------------------------------------
    public final Context context;

    // ---------------------------------------------------------------------
    // TSConfig primary constructor
    // ---------------------------------------------------------------------
    public TSConfig(@NonNull Context context) {
        // Defaults go in before initState, so the HYDRATE editor that hydrateFrom opens starts
        // from a complete ConfigState rather than null. Bootstrap, the logging sink and the config
        // dump run after hydration and see the loaded values.
        this.context = context;

        // Seed with defaults first
        this.configState.set(defaultConfigState());

        // On a locked device this only registers an unlock receiver and keeps the defaults.
        // Otherwise it hydrates from preferences and sets loaded.
        initState();

        notifyReadyCallbacks();

        // Initialize CoreBootstrap
        CoreBootstrap.initialize(context);

        // Logging sink
        TSLog.initialize(this);

        // Logs the canonical config JSON, device info and sensor info for diagnostics.
        print();

        // Log sensor info
        Sensors.getInstance(context).print();

        // Headless launch check on the thread pool
        BackgroundGeolocation.getThreadPool().execute(new HeadlessLaunchTask());
    }

    // ---------------------------------------------------------------------
    // Refuse a background launch while enabled when stopOnTerminate is set.
    // ---------------------------------------------------------------------
    public class HeadlessLaunchTask implements Runnable {
        /**
         * Runs on the BackgroundGeolocation thread pool, not inside the constructor. It subscribes
         * to headless changes; a change to non-headless does nothing.
         */
        @Override
        public void run() {
            LifecycleManager lm = LifecycleManager.getInstance(TSConfig.this.context);
            // When the app runs headless with tracking enabled and app().stopOnTerminate set,
            // tracking is refused. setEnabled(false) runs first, so the disabled flag is persisted
            // and emitted before the tracking service is stopped and the activity-destroy path
            // runs.
            lm.onHeadlessChange((Boolean headless) -> {
                if (headless) {
                    boolean enabled = getEnabled();
                    boolean stopOnTerminate = app().stopOnTerminate;
                    if (enabled && stopOnTerminate) {
                        setEnabled(false);
                        TSLog.logger.info(TSLog.warn("Tracking initiated in background with stopOnTerminate: true.  Launch refused."));
                        // Stop the tracking service.
                        TrackingService.stop(TSConfig.this.context);
                        if (headless) {
                            BackgroundGeolocation.getInstance(TSConfig.this.context).onActivityDestroy();
                        }
                    }
                }
            });
        }
    }

    // ---------------------------------------------------------------------
    // Instance
    // ---------------------------------------------------------------------
    public <T> String on(@NonNull String group, @Nullable Class<T> type, @NonNull EventListener<T> listener) {
        // on/off are aliases for addListener/removeListener. The returned subscription id must be
        // passed to off together with the same group string.
        return addListener(group, type, listener);
    }
    public <T> String on(@NonNull String group, @NonNull EventListener<T> listener) {
        return addListener(group, listener);
    }

    public String on(@NonNull String group, @NonNull TSEventBus.Listener listener) {
        return addListener(group, listener);
    }

    public void off(@NonNull String group, @NonNull String subscriptionId) {
        removeListener(group, subscriptionId);
    }

    // With no type given, every payload on the channel is delivered unchecked.
    public <T> String addListener(@NonNull String group, @NonNull EventListener<T> listener) {
        return addListener(group, null, listener);
    }

    @SuppressWarnings("unchecked")
    public <T> String addListener(@Nullable String group, @Nullable Class<T> type, @NonNull EventListener<T> listener) {
        // Null or empty group subscribes to the root "config" channel, and group "g" subscribes to
        // "config:g". Passing "g.k" or a bare key "k" reaches the per-key channels that emitChange
        // publishes.
        String key = (group == null || group.isEmpty()) ? CONFIG_TAG : (CONFIG_TAG + ":" + group);
        Class<?> clazz = (type == null) ? Object.class : type;
        TSEventBus.Listener wrapper = objValue -> {
            // With a type, payloads of other types are dropped silently, while null payloads are
            // always delivered. Example: a Boolean listener on group "g" ignores both the
            // ConfigChangeEvent and the key-name String published on "config:g".
            if (clazz == Object.class || objValue == null || clazz.isInstance(objValue)) {
                @SuppressWarnings("all")
                T typed = (T) (clazz == Object.class ? objValue : clazz.cast(objValue));
                listener.onChange(typed);
            }
        };
        return TSEventBus.get().on(key, wrapper);
    }

    public String addListener(@Nullable String group, TSEventBus.Listener listener) {
        // Raw-listener variant: the same channel-key rule, but no type filtering.
        String key = (group == null || group.isEmpty()) ? CONFIG_TAG : (CONFIG_TAG + ":" + group);
        return TSEventBus.get().on(key, listener);
    }

    public void removeListener(@Nullable String group, @NonNull String subscriptionId) {
        String key = (group == null || group.isEmpty()) ? CONFIG_TAG : (CONFIG_TAG + ":" + group);
        TSEventBus.get().off(key, subscriptionId);
    }

    // ---------------------------------------------------------------------
    // Debug / controlled reload (unit tests)
    // Simulates a fresh process start by re-reading prefs into the model.
    // ---------------------------------------------------------------------
    public void debugReloadFromPrefs() {
        // Throws IllegalStateException unless testMode is set; reloadConfig performs the same
        // reload without this check.
        if (!testMode) {
            throw new IllegalStateException("debugReloadFromPrefs() is for testing only.");
        }
        loadFromPrefs();
    }

    // ===========================================
    // SECTION: Getters
    // ===========================================
    @NonNull public GeoState geo()      { ConfigState cfg = configState.get(); return (cfg != null && cfg.geo != null) ? cfg.geo : StateFactory.defaultsOf(GeoState.class, "geolocation"); }
    // Like geo() above, each section getter reads configState once. If the state or that section
    // is null, it falls back to StateFactory defaults for the section name, so callers always get
    // a non-null object.
    @NonNull public AppState app()      { ConfigState cfg = configState.get(); return (cfg != null && cfg.app != null) ? cfg.app : StateFactory.defaultsOf(AppState.class, "app"); }
    @NonNull public HttpState http()    { ConfigState cfg = configState.get(); return (cfg != null && cfg.http != null) ? cfg.http : StateFactory.defaultsOf(HttpState.class, "http"); }
    @NonNull public LoggerState logger(){ ConfigState cfg = configState.get(); return (cfg != null && cfg.logger != null) ? cfg.logger : StateFactory.defaultsOf(LoggerState.class, "logger"); }
    @NonNull public AuthState auth()    { ConfigState cfg = configState.get(); return (cfg != null && cfg.auth != null) ? cfg.auth : StateFactory.defaultsOf(AuthState.class, "authorization"); }
    @NonNull public ActivityState activity()          { ConfigState cfg = configState.get(); return (cfg != null && cfg.activity != null) ? cfg.activity : StateFactory.defaultsOf(ActivityState.class, "activity"); }
    @NonNull public PersistenceState persistence()    { ConfigState cfg = configState.get(); return (cfg != null && cfg.persistence != null) ? cfg.persistence : StateFactory.defaultsOf(PersistenceState.class, "persistence"); }

    // Runtime getters
    public boolean getEnabled()                    { Boolean bool = runtimeState.get().enabled; return bool != null && bool; }
    // Like getEnabled(), each Boolean runtime flag reads as false when unset (null).
    // getTrackingMode returns the stored Integer as is.
    public boolean getIsMoving()                   { Boolean bool = runtimeState.get().isMoving; return bool != null && bool; }
    public boolean getSchedulerEnabled()           { Boolean bool = runtimeState.get().schedulerEnabled; return bool != null && bool; }
    public Integer getTrackingMode()               { return runtimeState.get().trackingMode; }
    public boolean getHeartbeatEnabled()           { Boolean bool = runtimeState.get().heartbeatEnabled; return bool != null && bool; }
    // The exception to the rule above: a null isFirstBoot reads as true, so a state that never
    // recorded the flag counts as a first boot.
    public boolean isFirstBoot()                   { Boolean bool = runtimeState.get().isFirstBoot; return bool == null || bool; }
    public boolean didDeviceReboot()               { Boolean bool = runtimeState.get().didDeviceReboot; return bool != null && bool; }
    public boolean useCLLocationAccuracy()         { Boolean bool = runtimeState.get().useCLLocationAccuracy; return bool != null && bool; }
    public boolean didShowBackgroundPermissionRationale() {
        Boolean bool = runtimeState.get().didShowBackgroundPermissionRationale;
        return bool != null && bool;
    }

    /** Convenience: true if we are in location-tracking mode. */
    public boolean isLocationTrackingMode() {
        // Compares against TRACKING_MODE_LOCATION (1); geofence mode 0 and any other value give
        // false.
        return getTrackingMode() == TRACKING_MODE_LOCATION;
    }

    // Authoritative odometer read (delegates to Odometer helper/store)
    public double getOdometer()      { return Odometer.getInstance(context).getOdometer(); }
    // Both odometer reads come from the Odometer singleton, not from RuntimeState.odometer, which
    // setOdometer and incrementOdometer update.
    public double getOdometerError() { return Odometer.getInstance(context).getOdometerError(); }

    // ===========================================
    // SECTION: Lifecycle / persistence
    // ===========================================
    /**
     * Loads hydrate state from SharedPreferences and stamps the load timers for diagnostics.
     */
    public final void loadFromPrefs() {
        // Stamps the load start (first load only), reads the JSON snapshot, hydrates config,
        // reconfigures the odometer and merges the runtime flags. Missing or empty JSON leaves the
        // current state as it is. Failures inside the inner try are swallowed; the outer catch
        // only logs timing and rethrows, for example when preferences cannot be opened.
        markLoadStart();

        // Persistence hydrate (SharedPreferences JSON)
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String json = prefs.getString(STATE_JSON_KEY, null);
            if (json != null && !json.isEmpty()) {
                try {
                    // Malformed JSON throws JSONException here and is caught below, leaving
                    // configState and runtimeState untouched.
                    JSONObject jo = new JSONObject(json);

                    // Apply persisted config
                    hydrateFrom(jo);

                    final Odometer odometer = Odometer.getInstance(context);
                    // The odometer gets a new metrics engine built from the freshly hydrated geo
                    // filter, so this must follow hydrateFrom; before it, geo() still returns the
                    // previous config.
                    odometer.setMetricsEngine(new LocationMetricsEngine(geo().filter));
                    odometer.configure(this);

                    // Hydrate to "runtimeState"
                    RuntimeState old = this.runtimeState.get();
                    RuntimeState updated = old;
                    // Only keys present in the snapshot override runtime state. The opt defaults
                    // (false, or geofence mode 0) apply only when a key exists with an unusable
                    // value. Odometer values are not restored here. Example: a snapshot with only
                    // "enabled":true changes just the enabled flag.
                    if (jo.has("enabled"))                         updated = updated.withEnabled(jo.optBoolean("enabled", false));
                    if (jo.has("isMoving"))                        updated = updated.withIsMoving(jo.optBoolean("isMoving", false));
                    if (jo.has("trackingMode"))                    updated = updated.withTrackingMode(jo.optInt("trackingMode", TRACKING_MODE_GEOFENCE));
                    if (jo.has("schedulerEnabled"))                updated = updated.withSchedulerEnabled(jo.optBoolean("schedulerEnabled", false));
                    if (jo.has("heartbeatEnabled"))                updated = updated.withHeartbeatEnabled(jo.optBoolean("heartbeatEnabled", false));
                    if (jo.has("didDeviceReboot"))                 updated = updated.withDidDeviceReboot(jo.optBoolean("didDeviceReboot", false));
                    if (jo.has("useCLLocationAccuracy"))           updated = updated.withUseCLLocationAccuracy(jo.optBoolean("useCLLocationAccuracy", false));
                    if (jo.has("didShowBackgroundPermissionRationale"))
                        updated = updated.withDidShowBackgroundPermissionRationale(jo.optBoolean("didShowBackgroundPermissionRationale", false));
                    if (jo.has("isFirstBoot"))                     updated = updated.withIsFirstBoot(jo.optBoolean("isFirstBoot", false));
                    // Skips the write when nothing changed. The loop retries only while the
                    // reference still holds old; once another writer has stored a different state,
                    // it exits and the hydrated flags are dropped rather than merged.
                    if (!old.equals(updated)) {
                        AtomicReference<RuntimeState> ref = this.runtimeState;
                        while (true) {
                            if (ref.compareAndSet(old, updated)) {
                                break;
                            } else if (ref.get() != old) {
                                break; // another writer won; stop retrying
                            }
                        }
                    }
                } catch (Throwable ignored) { /* corrupt prefs guard */ }
            }
        } catch (Throwable t) {
            // The hydrate time is logged even when loading fails, then the failure propagates.
            logHydrateTime();
            throw t;
        }

        logHydrateTime();
    }

    /** Applies a persisted JSON snapshot to the config state through a HYDRATE editor. */
    public final void hydrateFrom(JSONObject input) {
        // The HYDRATE editor starts from the current configState. Its result is stored directly at
        // the end, with no diff, persist or change events, unlike updateWithJSONObject, which
        // commits.
        Editor editor = editHydrate();

        // 1) Grouped keys
        for (String groupName : fieldIndex.byGroup.keySet()) {
            // Pass 1: for each known group, a nested object under the group name supplies values
            // by meta.key. Absent groups and absent keys leave the current values in place.
            JSONObject nested = input.optJSONObject(groupName);
            if (nested == null) continue;

            for (FieldIndex.Meta meta : fieldIndex.byGroup.get(groupName)) {
                if (!nested.has(meta.key)) continue;

                Object val = nested.opt(meta.key);
                // Nested metas take a JSONObject value as is; everything else goes through
                // SpecIndex.coerce. When coercion yields null, the spec default is used, so an
                // unusable value resets the field. The key is skipped only when there is no
                // default either.
                Object coerced = (meta.isNested && (val instanceof JSONObject)) ? val : SpecIndex.coerce(meta, val);
                if (coerced == null) {
                    coerced = SpecIndex.defaultFor(meta);
                    if (coerced == null) continue;
                }
                fieldIndex.setOnEditor(editor, meta, coerced);
            }
        }

        // 2) Top-level flat keys not already provided via groups.
        Iterator<String> it = input.keys();
        while (it.hasNext()) {
            String k = it.next();
            // Pass 2: top-level keys. Group containers were handled above, and names unknown to
            // byFlat are ignored.
            if (fieldIndex.byGroup.containsKey(k)) continue;

            FieldIndex.Meta meta = fieldIndex.byFlat.get(k);
            if (meta == null) continue;

            // If grouped variant is provided, let it win.
            Object any = input.opt(k);
            // The grouped value wins. Example: input {"g":{"m":1},"f":2}, where byFlat maps "f" to
            // a meta with group "g" and key "m". Value 1 is applied in pass 1 and 2 is ignored
            // here.
            if (meta.group != null && !meta.group.isEmpty()) {
                JSONObject grouped = input.optJSONObject(meta.group);
                if (grouped != null && grouped.has(meta.key)) continue;
            }

            Object coerced = (meta.isNested && (any instanceof JSONObject)) ? any : SpecIndex.coerce(meta, any);
            if (coerced == null) {
                coerced = SpecIndex.defaultFor(meta);
                if (coerced == null) continue;
            }
            fieldIndex.setOnEditor(editor, meta, coerced);
        }

        // editor.build() yields the new immutable ConfigState, published in one atomic set.
        configState.set(editor.build());
    }

    @NonNull
    public final ConfigState defaultConfigState() {
        // Each section comes from StateFactory.defaultsOf with the same section name the getters
        // use for their fallbacks.
        GeoState geo = StateFactory.defaultsOf(GeoState.class, "geolocation");
        AppState app = StateFactory.defaultsOf(AppState.class, "app");
        AuthState auth = StateFactory.defaultsOf(AuthState.class, "authorization");
        HttpState http = StateFactory.defaultsOf(HttpState.class, "http");
        LoggerState logger = StateFactory.defaultsOf(LoggerState.class, "logger");
        PersistenceState persistence = StateFactory.defaultsOf(PersistenceState.class, "persistence");
        ActivityState activity = StateFactory.defaultsOf(ActivityState.class, "activity");
        // Arguments follow ConfigState's constructor order (http, geo, activity, persistence, app,
        // logger, auth), not the order the locals are built in above.
        return new ConfigState(
                http,
                geo,
                activity,
                persistence,
                app,
                logger,
                auth
        );
    }


    /**
     * Stamps the load end time and logs the hydrate duration.
     */
    public static void logHydrateTime() {
        // Stamps the end time only if it is still 0. getLoadTimeMs returns -1 when the start was
        // never marked, and then nothing is logged. Example: start 1000, end 1250 logs "250ms".
        loadEndTime.compareAndSet(0, SystemClock.elapsedRealtime());
        long loadTimeMs = TSConfig.getLoadTimeMs();
        if (loadTimeMs >= 0) {
            TSLog.logger.info("⏱️ [TSConfig hydrateTime] " + loadTimeMs + "ms");
        }
    }

    // ===========================================
    // SECTION: Lifecycle + persist
    // ===========================================
    public final void initState() {
        // Before the user unlocks the device, preferences in credential-protected storage cannot
        // be read, so loading waits for ACTION_USER_UNLOCKED. The unlockPending compare-and-set
        // allows only one such receiver per process, even across instances.
        if (!isUserUnlocked(this.context)) {
            if (unlockPending.compareAndSet(false, true)) {
                final Context appContext = this.context.getApplicationContext();
                BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context ctx, Intent intent) {
                        // The receiver ignores other actions and unregisters itself before
                        // working, so it acts once. It then clears unlockPending, hydrates and
                        // drains the queued ready callbacks.
                        if (!Intent.ACTION_USER_UNLOCKED.equals(intent.getAction())) return;
                        TSLog.logger.info(TSLog.warn("[TSConfig] ACTION_USER_UNLOCKED; rehydrating from SharedPreferences"));
                        appContext.unregisterReceiver(this);
                        TSConfig.getUnlockPending().set(false);
                        loadFromPrefs();
                        notifyReadyCallbacks();
                    }
                };
                appContext.registerReceiver(receiver, new IntentFilter(Intent.ACTION_USER_UNLOCKED));
            }
            // loaded is set without hydrating, so onReady callbacks registered before unlock run
            // against the default config.
            loaded.set(true); // assume pre-unlock defaults are acceptable until unlock
        } else {
            loadFromPrefs();
            // loaded must be set before notifyReadyCallbacks, which returns early while it is
            // false.
            loaded.set(true);
            notifyReadyCallbacks();
        }
    }

    public final Object lock = new Object();
    // Guarded by lock. It holds callbacks registered while loaded was still false.
    public final List<ReadyCallback> readyCallbacks = new ArrayList<>();

    /** Runs and clears the pending ready callbacks once config is loaded. */
    public final void notifyReadyCallbacks() {
        // The list is copied and cleared under the lock and run outside it. A callback can
        // therefore call onReady, which takes the lock, without deadlock, and each queued callback
        // runs once. A throwing callback is logged and the rest still run.
        if (!TSConfig.isLoaded()) return;

        ArrayList<ReadyCallback> toRun;
        synchronized (lock) {
            if (readyCallbacks.isEmpty()) return;
            toRun = new ArrayList<>(readyCallbacks);
            readyCallbacks.clear();
        }

        for (ReadyCallback cb : toRun) {
            try { cb.onReady(this); }
            catch (Throwable t) { TSLog.logger.warn(TSLog.warn(t.getMessage())); }
        }
    }

    /** Interface for ready callback. */
    public interface ReadyCallback {
        void onReady(@NonNull TSConfig config);
    }

    /** Register a callback to be notified when config is ready. */
    public void onReady(@Nullable ReadyCallback cb) {
        if (cb == null) return;

        // Fast path without the lock. The second check under the lock covers a load finishing in
        // between: the callback then runs at once, and otherwise it is queued for
        // notifyReadyCallbacks, which drains under the same lock.
        if (TSConfig.isLoaded()) {
            try { cb.onReady(this); }
            catch (Throwable t) { TSLog.logger.warn(TSLog.warn(t.getMessage())); }
            return;
        }

        synchronized (lock) {
            if (TSConfig.isLoaded()) {
                try { cb.onReady(this); }
                catch (Throwable t) { TSLog.logger.warn(TSLog.warn(t.getMessage())); }
            } else {
                readyCallbacks.add(cb);
            }
        }
    }

    public static AtomicBoolean getUnlockPending() {
        return unlockPending;
    }

    public static boolean isUserUnlocked(@NonNull Context ctx) {
        UserManager um = (UserManager) ctx.getSystemService(Context.USER_SERVICE);
        // A missing UserManager counts as unlocked, so loading goes ahead.
        return um == null || um.isUserUnlocked();
    }

    // ---------------------------------------------------------------------
    // Timers
    // ---------------------------------------------------------------------
    /** Capture start timestamp (elapsedRealtime) for hydrate/load timing. */
    public static void markLoadStart() {
        // Only the first call after a reset stamps the start, so reloads keep reporting the first
        // load's time.
        loadStartTime.compareAndSet(0, SystemClock.elapsedRealtime());
    }

    public static long getLoadStartElapsed() {
        return loadStartTime.get();
    }

    public static long getLoadEndElapsed() {
        return loadEndTime.get();
    }

    /**
     * Duration in milliseconds between load start and load end.
     * Returns -1 if either wasn't recorded.
     */
    public static long getLoadTimeMs() {
        long s = loadStartTime.get();
        long e = loadEndTime.get();
        // Example: start 1000 and end 1250 give 250; either value 0 gives -1; an end before the
        // start clamps to 0.
        if (s <= 0 || e <= 0) return -1L;

        return Math.max(0L, e - s);
    }

    /** Whether initial hydrate has completed. */
    public static boolean isLoaded() {
        return loaded.get();
    }

    /** Marks initial hydrate as complete. */
    public static void markLoaded() {
        // Sets the same flag that initState sets; it does not drain ready callbacks.
        loaded.set(true);
    }

    public static void reloadConfig(TSConfig config) {
        // Unlike debugReloadFromPrefs, this has no test-mode check. Timing is not re-stamped after
        // the first load.
        config.loadFromPrefs();
    }

    // ---------------------------------------------------------------------
    // Global readiness
    // ---------------------------------------------------------------------
    /**
     * Returns true when TSConfig is eligible to persist (always in test mode).
     */
    public static boolean isReady() {
        // Example: configured true and persistOverride false gives false, so persistState removes
        // the stored snapshot instead of writing.
        if (testMode) return true;
        return configured.get() && persistOverride.get();
    }

    /**
     * Mark TSConfig configured and set whether persistence is allowed.
     */
    public static void setPersistOverride(boolean override) {
        // Even an override of false marks configured, but isReady then stays false.
        configured.set(true);
        persistOverride.set(override);
    }

    /**
     * Test mode: persistence is allowed regardless of readiness.
     */
    public static void setTestMode(boolean value) {
        // Marks configured whether test mode is being turned on or off.
        configured.set(true);
        testMode = value;
    }

    public static void setCommitSync(boolean value) {
        commitSync = value;
    }

    /**
     * Test helper: leave test mode and reset global state.
     */
    public static void clearTestFlags() {
        // Turns off sync commits and test mode, then clears the singleton, unlock flag, loaded
        // flag, timers and persistOverride.
        setCommitSync(false);
        setTestMode(false);
        resetStatics();
    }

    /**
     * Place TSConfig into test mode with synchronous commits.
     */
    public static void enterTestMode() {
        // After this, isReady is true and every persistState blocks until the write is done.
        setUnlockPending(true);
        resetStatics();
        setTestMode(true);
        setCommitSync(true);
    }
    public static void resetStatics() {
        // Leaves configured, testMode and commitSync as they are. The next getInstance builds a
        // new instance that hydrates again.
        synchronized (TSConfig.class) { instance = null; }
        setUnlockPending(false);
        loaded.set(false);
        loadStartTime.set(0);
        loadEndTime.set(0);
        persistOverride.set(false);
    }
    public static void setUnlockPending(boolean value) {
        unlockPending.set(value);
    }

    // ---------------------------------------------------------------------
    // Hydrate & persist
    // ---------------------------------------------------------------------
    public final void persistState(ConfigState state) {
        // Any failure here, whether serialization or preferences, is swallowed, so setters never
        // see an exception and the in-memory change stands.
        try {
            // Persistence snapshot identical to hydrate shape
            JSONObject flats = JsonIO.flat(fieldIndex, state, false);
            JSONObject compounds = JsonIO.compound(fieldIndex, state, false);
            JSONObject combined = JsonIO.merge(flats, compounds);

            // The persisted snapshot always records isFirstBoot = false.
            putRuntimeState(combined);
            // putRuntimeState wrote the live isFirstBoot; it is overwritten with false, so a later
            // load of this snapshot reads isFirstBoot as false.
            try { combined.put("isFirstBoot", false); } catch (Throwable ignore) {}

            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

            // NOT READY: clear store
            if (!TSConfig.isReady()) {
                // When not ready, any stored snapshot is removed and nothing is written. A change
                // made before setPersistOverride(true) or test mode therefore erases previously
                // saved state.
                if (prefs.contains(STATE_JSON_KEY)) {
                    SharedPreferences.Editor clear = prefs.edit();
                    clear.remove(STATE_JSON_KEY);
                    clear.apply();
                }
                return;
            }

            SharedPreferences.Editor e = prefs.edit()
                    .putString(STATE_JSON_KEY, combined.toString());

            // commit() blocks until the write reaches disk. apply() updates the in-memory
            // preferences at once and writes in the background.
            if (TSConfig.commitSync) {
                e.commit();
            } else {
                e.apply();
            }
        } catch (Throwable t) { /* swallow to avoid crashes in callbacks */ }
    }

    public void reset() { reset(false); }

    /**
     * Reset to defaults. Persists only when READY.
     * - force=true clears runtimeState too.
     */
    public void reset(boolean force) {
        // The diff is taken against the old state before the swap, so listeners learn which keys
        // went back to their defaults.
        ConfigState prev = this.configState.get();
        ConfigState next = defaultConfigState();

        List<String> diff = DiffUtil.diff(fieldIndex, prev, next);
        this.configState.set(next);

        if (force) {
            // With force, runtime flags go back to defaults and each is emitted with its default
            // value, changed or not. Odometer and isFirstBoot are not emitted.
            this.runtimeState.set(RuntimeState.defaults());

            // RuntimeState emits
            RuntimeState snap = this.runtimeState.get();
            emitChangeWithValue("enabled", snap.enabled);
            emitChangeWithValue("isMoving", snap.isMoving);
            emitChangeWithValue("trackingMode", snap.trackingMode);
            emitChangeWithValue("schedulerEnabled", snap.schedulerEnabled);
            emitChangeWithValue("heartbeatEnabled", snap.heartbeatEnabled);
            emitChangeWithValue("didDeviceReboot", snap.didDeviceReboot);
            emitChangeWithValue("useCLLocationAccuracy", snap.useCLLocationAccuracy);
            emitChangeWithValue("didShowBackgroundPermissionRationale", snap.didShowBackgroundPermissionRationale);
        }

        // Persists even when nothing changed, unlike commit, which returns early on an empty diff.
        // The events that follow are the global one and one per key, with no per-group
        // ConfigChangeEvent.
        persistState(next);

        if (!diff.isEmpty()) {
            TSEventBus.get().emit(CONFIG_TAG, new ConfigChangeEvent(context, diff));
            for (String change : diff) {
                emitChange(change);
            }
        }
    }

    /** Persist synchronously. */
    public void persistSync() {
        // commitSync is static, so persists on other threads during this call also commit
        // synchronously. finally restores the previous value.
        final boolean prev = commitSync;
        setCommitSync(true);
        try {
            persistState(this.configState.get());
        } finally {
            setCommitSync(prev);
        }
    }

    /** Export config as Java map. */
    @NonNull
    public Map<String, Object> toMap(boolean includeAll) {
        // Nested JSONObjects and JSONArrays become Maps and Lists through jsonToMap/toList.
        return jsonToMap(toJson(includeAll));
    }

    /** Export config as JSONObject: flat keys + grouped objects. */
    public JSONObject toJson(boolean includeAll) {
        ConfigState s = configState.get();
        // includeAll is passed through to JsonIO. Runtime flags and odometer values are added to
        // the flat part before the merge.
        JSONObject flat = JsonIO.flat(fieldIndex, s, includeAll);
        JSONObject nestedGroups = JsonIO.compound(fieldIndex, s, includeAll);
        putRuntimeState(flat);
        return JsonIO.merge(flat, nestedGroups);
    }

    /**
     * Override current configuration with the provided JSONObject.
     */
    public void updateWithJSONObject(@NonNull JSONObject input) {
        // Uses the same two-pass key resolution as hydrateFrom, but through a USER editor and
        // commit, so a real change is persisted and emitted. Changes to the coercion or precedence
        // rules must be made in both methods.
        Editor editor = edit();

        // 1) Grouped keys
        for (String groupName : fieldIndex.byGroup.keySet()) {
            JSONObject nested = input.optJSONObject(groupName);
            if (nested == null) continue;

            for (FieldIndex.Meta meta : fieldIndex.byGroup.get(groupName)) {
                if (!nested.has(meta.key)) continue;

                Object val = nested.opt(meta.key);
                // As in hydrateFrom: nested objects pass through, null coercion falls back to the
                // spec default, and a key with neither is skipped.
                Object coerced = (meta.isNested && (val instanceof JSONObject)) ? val : SpecIndex.coerce(meta, val);
                if (coerced == null) {
                    coerced = SpecIndex.defaultFor(meta);
                    if (coerced == null) continue;
                }
                fieldIndex.setOnEditor(editor, meta, coerced);
            }
        }

        // 2) Accept any unambiguous top-level flat keys not already set via groups.
        //    Skip unknown keys and group containers.
        Iterator<String> it = input.keys();
        while (it.hasNext()) {
            String k = it.next();
            // Group containers and unknown flat names are skipped.
            if (fieldIndex.byGroup.containsKey(k)) continue;

            FieldIndex.Meta meta = fieldIndex.byFlat.get(k);
            if (meta == null) continue;

            // If grouped variant is provided, let it win.
            Object any = input.opt(k);
            // A grouped value for the same meta takes precedence over its flat alias.
            if (meta.group != null && !meta.group.isEmpty()) {
                JSONObject grouped = input.optJSONObject(meta.group);
                if (grouped != null && grouped.has(meta.key)) continue;
            }

            Object coerced = (meta.isNested && (any instanceof JSONObject)) ? any : SpecIndex.coerce(meta, any);
            if (coerced == null) {
                coerced = SpecIndex.defaultFor(meta);
                if (coerced == null) continue;
            }
            fieldIndex.setOnEditor(editor, meta, coerced);
        }

        // Commit once at the end (triggers global/group/leaf diff + persistence)
        commit(editor);
    }

    // ---------------------------------------------------------------------
    // Editor lifecycle
    // ---------------------------------------------------------------------
    /** Open an editor session. */
    public Editor edit() { return new Editor(this, configState.get(), Editor.Source.USER); }
    /** Open an editor with HYDRATE source. */
    public Editor editHydrate() { return new Editor(this, configState.get(), Editor.Source.HYDRATE); }

    /** Merge builder changes atomically, emit global/group/leaf, persist. */
    public void commit(@NonNull Editor editor) {
        // An empty diff makes commit a no-op: no persist and no events.
        ConfigState prev = configState.get();
        ConfigState next = editor.build();

        List<String> diff = DiffUtil.diff(fieldIndex, prev, next);
        if (diff.isEmpty()) return;

        // Persist first, then swap in the new state
        persistState(next);
        // The snapshot was written from next while configState still held prev; its runtime part
        // is read live. Listeners fire only after this swap, so emitChange reads the new values.
        configState.set(next);

        // Global notification
        TSEventBus.get().emit(CONFIG_TAG, new ConfigChangeEvent(context, diff));

        // Group emissions
        Map<String, List<String>> byGroup = new HashMap<>();
        // Keys without metadata or group reach only the global and leaf channels. Example: diff
        // [a, b, c], with a and b in group g and c ungrouped, gives one event on "config:g"
        // listing [a, b].
        for (String key : diff) {
            FieldIndex.Meta m = fieldIndex.byFlat.get(key);
            if (m == null) continue;
            String group = (m.group == null) ? "" : m.group;
            if (group.isEmpty()) continue;
            byGroup.computeIfAbsent(group, _k -> new ArrayList<>()).add(key);
        }
        for (Map.Entry<String, List<String>> e : byGroup.entrySet()) {
            TSEventBus.get().emit(CONFIG_TAG + ":" + e.getKey(), new ConfigChangeEvent(context, e.getValue()));
        }

        // Leaf emissions (emit the actual new value)
        for (String key : diff) {
            // One leaf event per changed key, carrying its current value.
            emitChange(key);
        }
    }

    /** Internal: emit leaf property change. */
    public final void emitChange(@NonNull String key) {
        // The value is read from the current configState through the meta's snapshotGetter, so if
        // another commit lands first, the newer value is emitted. A key without metadata emits
        // null on "config:<key>". Any exception is swallowed. For grouped keys, "config:g.k" fires
        // before "config:k".
        try {
            FieldIndex.Meta m = fieldIndex.byFlat.get(key);

            // Read once
            Object value = (m != null && m.snapshotGetter != null)
                    ? m.snapshotGetter.invoke(this.configState.get())
                    : null;

            // Group and namespaced events (only if meta exists and has group)
            if (m != null && m.group != null && !m.group.isEmpty()) {
                TSEventBus.get().emit(CONFIG_TAG + ":" + m.group + "." + key, value);
            }

            // Root event with value
            TSEventBus.get().emit(CONFIG_TAG + ":" + key, value);
        } catch (Throwable ignored) {}
    }

    /** Internal: emit a RuntimeState leaf change immediately, with provided value. */
    public final void emitChangeWithValue(@NonNull String key, @Nullable Object value) {
        // The value is taken from the caller, not from config. For a grouped key it also publishes
        // the key name itself on the group channel, where commit instead sends a
        // ConfigChangeEvent. A key without metadata reaches only "config:<key>".
        FieldIndex.Meta m = fieldIndex.byFlat.get(key);
        if (m != null && m.group != null && !m.group.isEmpty()) {
            TSEventBus.get().emit(CONFIG_TAG + ":" + m.group, key);
            TSEventBus.get().emit(CONFIG_TAG + ":" + m.group + "." + key, value);
        }

        TSEventBus.get().emit(CONFIG_TAG + ":" + key, value);
    }

    // ---------------------------------------------------------------------
    // Helpers: map/json conversions
    // ---------------------------------------------------------------------
    @NonNull
    public static Map<String, Object> jsonToMap(@NonNull JSONObject obj) {
        // Recursive: nested objects become HashMaps (unordered) and arrays become Lists.
        // JSONObject.NULL values are kept as is.
        HashMap<String, Object> out = new HashMap<>();
        for (Iterator<String> it = obj.keys(); it.hasNext();) {
            String k = it.next();
            Object v = obj.opt(k);
            if (v instanceof JSONObject) {
                v = jsonToMap((JSONObject) v);
            } else if (v instanceof JSONArray) {
                v = toList((JSONArray) v);
            }
            out.put(k, v);
        }
        return out;
    }

    @NonNull
    public static List<Object> toList(@NonNull JSONArray arr) {
        // Element order is preserved; nested containers are converted as in jsonToMap.
        ArrayList<Object> list = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            Object v = arr.opt(i);
            if (v instanceof JSONObject) {
                v = jsonToMap((JSONObject) v);
            } else if (v instanceof JSONArray) {
                v = toList((JSONArray) v);
            }
            list.add(v);
        }
        return list;
    }

    /** Returns a copy with object keys sorted, recursively. */
    public static Object canonicalize(@Nullable Object input) {
        // Builds new containers and leaves the input unchanged. Object keys are sorted in natural
        // String order and array order is kept. Example: {"b":1,"a":[{"d":2,"c":3}]} becomes
        // {"a":[{"c":3,"d":2}],"b":1}.
        if (input instanceof JSONObject) {
            JSONObject obj = (JSONObject) input;
            List<String> keys = new ArrayList<>();
            for (Iterator<String> it = obj.keys(); it.hasNext();) keys.add(it.next());
            Collections.sort(keys);
            JSONObject out = new JSONObject();
            try {
                for (String k : keys) out.put(k, canonicalize(obj.opt(k)));
            } catch (JSONException e) {
                // put only fails on invalid values, which are wrapped unchecked so callers need no
                // checked handling.
                throw new RuntimeException(e);
            }
            return out;
        } else if (input instanceof JSONArray) {
            JSONArray arr = (JSONArray) input;
            JSONArray out = new JSONArray();
            for (int i = 0; i < arr.length(); i++) out.put(canonicalize(arr.opt(i)));
            return out;
        } else {
            return input;
        }
    }

    /* ---------------------------------------------------------------------
     * Logs and returns a diagnostic dump of version, device, config and sensors
     * --------------------------------------------------------------------- */
    @NonNull
    public String print() {
        // Builds a header with the package name and device info, then the sorted config dump
        // indented by two spaces. On a JSON error that dump is left out and the error goes to
        // Logcat.
        StringBuilder sb = new StringBuilder();

        sb.append(TSLog.header("TSLocationManager version: 4.1.4 (4056)"));
        sb.append(TSLog.boxRow(context.getPackageName()));
        sb.append(TSLog.boxRow(DeviceInfo.getInstance(context).print()));

        try {
            JSONObject canonical = (JSONObject) canonicalize(toJson(true));
            sb.append(canonical.toString(2)); // pretty
        } catch (JSONException e) {
            Log.i("TSLocationManager", TSLog.error(e.getMessage()));
            e.printStackTrace();
        }


        // The config part and the sensor part are logged separately; the returned string joins
        // them with a newline.
        TSLog.logger.info(sb.toString());

        String payload = sb.toString();

        StringBuilder sensorInfo = new StringBuilder();

        Sensors sensors = Sensors.getInstance(context);
        sensorInfo.append(sensors.print().toString());

        payload = payload + "\n" +sensorInfo.toString();

        TSLog.logger.info(sensorInfo.toString());

        return payload;
    }

    // ---------------------------------------------------------------------
    // Nested EventListener type
    // ---------------------------------------------------------------------
    public interface EventListener<T> { void onChange(T value);
    }


    public int getPluginForEvent(String event) {
        return -1;
    }

    public void setPluginForEvent(int pluginId, String event) {
    }

    // ---------------------------------------------------------------------
    // Mutators (runtime-first + persist)
    // ---------------------------------------------------------------------
    public void setEnabled(boolean value) {
        // Computes the new state from one snapshot, and returns without persist or event if the
        // value is already set. If the compare-and-set loses to another writer, it reloads,
        // recomputes and stops once the newer state already holds the value. The persist follows
        // the swap so putRuntimeState reads the new flag. The event carries the requested value.
        RuntimeState s = runtimeState.get();
        RuntimeState n = s.withEnabled(value);
        if (s.equals(n)) return;

        // CAS loop: update only if we're still on the snapshot we started from
        while (true) {
            if (runtimeState.compareAndSet(s, n)) {
                // Persist AFTER the transition, not before
                persistState(configState.get());
                emitChangeWithValue("enabled", value);
                return;
            }
            // Another writer changed the state: apply this value to the newer state and retry
            s = runtimeState.get();
            n = s.withEnabled(value);
            if (s.equals(n)) return;
        }
    }

    // Same update and persist as setEnabled, but no change event.
    public void setEnabledSilent(boolean value) {
        RuntimeState s = runtimeState.get();
        RuntimeState n = s.withEnabled(value);
        if (s.equals(n)) return;

        // CAS loop: update only if we're still on the snapshot we started from
        while (true) {
            if (runtimeState.compareAndSet(s, n)) {
                // Persist AFTER the transition, not before
                persistState(configState.get());
                return;
            }
            // Another writer changed the state: apply this value to the newer state and retry
            s = runtimeState.get();
            n = s.withEnabled(value);
            if (s.equals(n)) return;
        }
    }

    // Same loop, persist and event sequence as setEnabled, for isMoving.
    public void setIsMoving(boolean value) {
        RuntimeState s = runtimeState.get();
        RuntimeState n = s.withIsMoving(value);
        if (s.equals(n)) return;

        while (true) {
            if (runtimeState.compareAndSet(s, n)) {
                persistState(configState.get());
                emitChangeWithValue("isMoving", value);
                return;
            }
            s = runtimeState.get();
            n = s.withIsMoving(value);
            if (s.equals(n)) return;
        }
    }

    // Same sequence as setEnabled, for schedulerEnabled.
    public void setSchedulerEnabled(boolean value) {
        RuntimeState s = runtimeState.get();
        RuntimeState n = s.withSchedulerEnabled(value);
        if (s.equals(n)) return;

        while (true) {
            if (runtimeState.compareAndSet(s, n)) {
                persistState(configState.get());
                emitChangeWithValue("schedulerEnabled", value);
                return;
            }
            s = runtimeState.get();
            n = s.withSchedulerEnabled(value);
            if (s.equals(n)) return;
        }
    }

    // Any int is stored; only 1 counts as location mode in isLocationTrackingMode.
    public void setTrackingMode(int value) {
        RuntimeState s = runtimeState.get();
        RuntimeState n = s.withTrackingMode(value);
        if (s.equals(n)) return;

        while (true) {
            if (runtimeState.compareAndSet(s, n)) {
                persistState(configState.get());
                emitChangeWithValue("trackingMode", value);
                return;
            }
            s = runtimeState.get();
            n = s.withTrackingMode(value);
            if (s.equals(n)) return;
        }
    }

    // Updated in memory only: not persisted and not emitted.
    public void setFirstBoot(boolean value) {
        // Not persisted and not emitted; a persisted snapshot records false regardless.
        runtimeState.updateAndGet(state -> state.withIsFirstBoot(value));
    }

    // Same sequence as setEnabled, for didDeviceReboot.
    public void setDidDeviceReboot(boolean value) {
        RuntimeState s = runtimeState.get();
        RuntimeState n = s.withDidDeviceReboot(value);
        if (s.equals(n)) return;

        while (true) {
            if (runtimeState.compareAndSet(s, n)) {
                persistState(configState.get());
                emitChangeWithValue("didDeviceReboot", value);
                return;
            }
            s = runtimeState.get();
            n = s.withDidDeviceReboot(value);
            if (s.equals(n)) return;
        }
    }

    // Same sequence as setEnabled, for the permission-rationale flag.
    public void setDidShowBackgroundPermissionRationale(boolean value) {
        RuntimeState s = runtimeState.get();
        RuntimeState n = s.withDidShowBackgroundPermissionRationale(value);
        if (s.equals(n)) return;

        while (true) {
            if (runtimeState.compareAndSet(s, n)) {
                persistState(configState.get());
                emitChangeWithValue("didShowBackgroundPermissionRationale", value);
                return;
            }
            s = runtimeState.get();
            n = s.withDidShowBackgroundPermissionRationale(value);
            if (s.equals(n)) return;
        }
    }

    public void setUseCLLocationAccuracy(boolean value) {
        RuntimeState s = runtimeState.get();
        RuntimeState n = s.withUseCLLocationAccuracy(value);
        if (s.equals(n)) return;

        while (true) {
            if (runtimeState.compareAndSet(s, n)) {
                // handled records whether the editor commit below already persisted, so the plain
                // persist is skipped.
                boolean handled = false;

                // If enabling, convert desiredAccuracy and commit it through an Editor
                if (value) {
                    try {
                        GeoState geo = this.geo();
                        // Only converts when geo does not already carry the flag. desiredAccuracy
                        // is translated by AccuracyTranslator and set together with the geo flag
                        // in one editor.
                        if (!geo.useCLLocationAccuracy) {
                            int newDesiredAccuracy = AccuracyTranslator.toCLFromAndroid(geo.desiredAccuracy);
                            Editor e = this.edit();
                            e.geo().setUseCLLocationAccuracy(true);
                            e.geo().setDesiredAccuracy(newDesiredAccuracy);
                            // Goes through commit, which persists a snapshot that already includes
                            // the new runtime flag. If the editor throws, handled stays false and
                            // the plain persist below runs.
                            e.commit();
                            handled = true;
                        }
                    } catch (Throwable ignore) {}
                }

                if (!handled) {
                    persistState(configState.get());
                }
                // Disabling only changes the runtime flag, and geo settings are left untouched.
                // The event is emitted in every case.
                emitChangeWithValue("useCLLocationAccuracy", value);
                return;
            }
            s = runtimeState.get();
            n = s.withUseCLLocationAccuracy(value);
            if (s.equals(n)) return;
        }
    }

    // Stores the total in RuntimeState and emits it; getOdometer still reads from the Odometer
    // singleton.
    public void setOdometer(float value) {
        RuntimeState s = runtimeState.get();
        RuntimeState n = s.withOdometer(value);
        if (s.equals(n)) return;

        while (true) {
            if (runtimeState.compareAndSet(s, n)) {
                persistState(configState.get());
                emitChangeWithValue("odometer", value);
                return;
            }
            s = runtimeState.get();
            n = s.withOdometer(value);
            if (s.equals(n)) return;
        }
    }

    /**
     * Increment odometer and persist.
     */
    public float incrementOdometer(float value) {
        RuntimeState oldState = runtimeState.get();
        float currentOdometer = oldState.odometer;

        // Computed from the snapshot read above; a concurrent writer that lands first makes the
        // loop add the increment to its newer total.
        RuntimeState newState = oldState.withOdometer(currentOdometer + value);
        // An increment of 0 returns the current total with no persist or event; this equality
        // check is not repeated inside the loop.
        if (oldState.equals(newState)) return oldState.odometer;

        while (true) {
            if (runtimeState.compareAndSet(oldState, newState)) {
                persistState(configState.get());
                // The event carries the new total, as setOdometer's does.
                emitChangeWithValue("odometer", newState.odometer);
                return newState.odometer;
            }
            // CAS failed: another writer changed the state; add the increment to its total and retry
            oldState = runtimeState.get();
            // Example: the total is 100 and value is 25, so 125 is tried. If another writer stored
            // 110 first, the retry stores 135 and returns it.
            newState = oldState.withOdometer(oldState.odometer + value);
        }
    }

    /**
     * Should the incoming (filtered) location be persisted, given config+runtime+class.
     */
    public boolean shouldPersist(@NonNull TSLocation tsLocation) {
        // must be enabled
        if (!getEnabled()) return false;

        // Location types 0, 1 and 5 are handled as sample, motion change and significant change;
        // any other type is never persisted.
        int classType = tsLocation.getLocationType();

        // only handle known classes
        if (classType != 0
                && classType != 1
                && classType != 5) {
            return false;
        }

        boolean isLocationTracking = isLocationTrackingMode();
        boolean isSample         = classType == 0;
        boolean isMotionChange   = classType == 1;
        boolean isSignificant    = classType == 5;

        // Samples are ignored outside location-tracking mode or when significant-changes-only is set
        if (classType == 0) {
            // Samples are persisted only in location-tracking mode without
            // useSignificantChangesOnly. Example: persistMode 2 in geofence mode still rejects a
            // type 0 sample.
            boolean significantOnly = geo().useSignificantChangesOnly;
            if (!isLocationTracking || significantOnly) {
                return false;
            }
        }

        PersistenceState p = persistence();

        // retention guards
        if (p.maxDaysToPersist == 0) return false;
        // A zero for either retention limit disables persisting; any other value, including a
        // negative one, passes this check.
        if (p.maxRecordsToPersist == 0) return false;

        int mode = p.persistMode;
        // persistMode 1 keeps samples and motion changes, -1 keeps only significant changes, and 2
        // keeps all handled types. Any other mode, including 0, persists nothing.
        switch (mode) {
            case 1:  return isSample || isMotionChange;
            case -1: return isSignificant;
            case 2:  return true;
            default: return false;
        }
    }

    // ---------------------------------------------------------------------
    // Writes runtime state and odometer values into the given JSON object.
    // ---------------------------------------------------------------------
    public final void putRuntimeState(@NonNull JSONObject flat) {
        // Each put has its own try, so one failure does not stop the rest; JSONObject, for
        // example, rejects a non-finite odometer. Values are read live and overwrite same-named
        // keys in flat.
        try { flat.put("enabled", getEnabled()); } catch (Throwable ignore) {}
        try { flat.put("isMoving", getIsMoving()); } catch (Throwable ignore) {}
        try { flat.put("trackingMode", getTrackingMode()); } catch (Throwable ignore) {}
        try { flat.put("schedulerEnabled", getSchedulerEnabled()); } catch (Throwable ignore) {}
        try { flat.put("heartbeatEnabled", getHeartbeatEnabled()); } catch (Throwable ignore) {}
        try { flat.put("isFirstBoot", isFirstBoot()); } catch (Throwable ignore) {}
        try { flat.put("didDeviceReboot", didDeviceReboot()); } catch (Throwable ignore) {}
        try { flat.put("useCLLocationAccuracy", useCLLocationAccuracy()); } catch (Throwable ignore) {}
        try { flat.put("didShowBackgroundPermissionRationale", didShowBackgroundPermissionRationale()); } catch (Throwable ignore) {}
        try { flat.put("odometer", getOdometer()); } catch (Throwable ignore) {}
        try { flat.put("odometerError", getOdometerError()); } catch (Throwable ignore) {}
    }

    /** Returns {@code true} if app.schedule contains at least one non-blank entry. */
    public boolean hasSchedule() {
        // Config state
        ConfigState cs = this.configState.get();
        // Missing state, section or list counts as no schedule. Example: ["", "  "] gives false,
        // while [" ", "x"] gives true.
        if (cs == null || cs.app == null) return false;

        List<String> list = cs.app.schedule;
        if (list == null || list.isEmpty()) return false;

        for (String s : list) {
            if (s != null && !s.trim().isEmpty()) return true;
        }
        return false;
    }
}
