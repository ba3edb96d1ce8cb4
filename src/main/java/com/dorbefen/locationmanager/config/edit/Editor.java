/*
 * Collects changes to the configuration without touching the current one. The seven group views
 * and the two nested views (Filter inside Geo, Notification inside App) are inner objects, and all
 * of them write into one staged map keyed by path and then by key. build() walks each group of the
 * base state and rebuilds only the groups, and the nested groups inside them, that have staged
 * values. The new ConfigState it returns shares every untouched group instance with the base.
 * Staging and building are synchronized on the editor, so views may be filled from several threads
 * before build.
 */
package com.dorbefen.locationmanager.config.edit;

import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.config.meta.StateFactory;
import com.dorbefen.locationmanager.config.state.ConfigState;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One edit of the configuration: the group views stage values (one setter per field of the group's
 * state), build() makes the new ConfigState from the base and the staged values, and commit()
 * hands the edit to TSConfig, which diffs, persists and emits.
 */
public final class Editor {

    /** USER edits commit through TSConfig; HYDRATE edits apply a persisted snapshot. */
    public enum Source { USER, HYDRATE }

    /**
     * The TSConfig that commit() hands this editor to.
     */
    public final TSConfig tsConfig;
    /**
     * The state the edit starts from: build() returns it as is when nothing is staged, and reuses
     * each of its groups that has no staged value by identity.
     */
    public final ConfigState base;
    public final Source source;

    /** path ("geolocation", "geolocation.filter", ...) → key → value. */
    private final Map<String, Map<String, Object>> staged = new LinkedHashMap<>();

    /**
     * Each view is created once per editor and returned by its accessor, so repeated geo() calls
     * all write into the same staged map.
     */
    private final Geo geo = new Geo();
    private final App app = new App();
    private final Http http = new Http();
    private final Logger logger = new Logger();
    private final Activity activity = new Activity();
    private final Persistence persistence = new Persistence();
    private final Auth auth = new Auth();

    public Editor(TSConfig tsConfig, ConfigState base, Source source) {
        this.tsConfig = tsConfig;
        this.base = base;
        this.source = source;
    }

    public Geo geo() { return geo; }
    public App app() { return app; }
    public Http http() { return http; }
    public Logger logger() { return logger; }
    public Activity activity() { return activity; }
    public Persistence persistence() { return persistence; }
    public Auth auth() { return auth; }

    /** Stages one value (already of the key's type) under a group path. */
    public synchronized void stage(String path, String key, Object value) {
        // A key staged twice keeps the later value, while the inner LinkedHashMap keeps
        // first-staging order per path. No type check is made here: stage("geolocation",
        // "stopTimeout", 5) stores an Integer where setStopTimeout(5) stores a Long, and
        // StateFactory.valueOr returns the value with an unchecked cast.
        staged.computeIfAbsent(path, p -> new LinkedHashMap<>()).put(key, value);
    }

    /** The base with the staged values; the base itself when nothing is staged. */
    public synchronized ConfigState build() {
        // Staging under a path that no group uses still makes staged non-empty, so a new
        // ConfigState is built even though every group inside it is reused from the base.
        if (staged.isEmpty()) return base;
        // These path names must equal the views' paths ("geolocation" for Geo, "authorization" for
        // Auth). A staged path that is neither one of them nor reached by apply's recursion is
        // never applied.
        return new ConfigState(
                apply(base.http, "http"),
                apply(base.geo, "geolocation"),
                apply(base.activity, "activity"),
                apply(base.persistence, "persistence"),
                apply(base.app, "app"),
                apply(base.logger, "logger"),
                apply(base.auth, "authorization"));
    }

    /**
     * Passes the editor itself, with its base, source and build(), rather than an already built
     * state.
     */
    public void commit() {
        tsConfig.commit(this);
    }

    /** A group state with its staged values (nested groups first); the same instance if none. */
    @SuppressWarnings("unchecked")
    private <T> T apply(T current, String path) {
        // valuesOf returns a fresh map on each call, so the setValue and putAll below change only
        // this copy and never current.
        Map<String, Object> values = StateFactory.valuesOf(current);
        boolean changed = false;
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object value = e.getValue();
            // A value whose class is a config.state group is rebuilt first, under the path
            // extended by its field name. For example, a field named filter in the "geolocation"
            // group gives "geolocation.filter", which is the Filter view's path. Null nested
            // values are skipped.
            if (value != null && StateFactory.isState(value.getClass())) {
                Object next = apply(value, path + "." + e.getKey());
                // The recursion returns the same instance when nothing under the nested path is
                // staged, so only a real change marks this group as changed.
                if (next != value) {
                    e.setValue(next);
                    changed = true;
                }
            }
        }
        // This runs after the nested pass, so a value staged at this path under a nested group's
        // own key replaces the nested state just rebuilt.
        Map<String, Object> changes = staged.get(path);
        if (changes != null) {
            values.putAll(changes);
            changed = true;
        }
        // values holds every public field, so only staged keys differ from current. A field that
        // is null in current comes back as the class default, because valueOr treats null as
        // absent. Example: setStopTimeout(5) rebuilds the geolocation state with stopTimeout = 5L,
        // and http, app and the other groups stay the base instances.
        return changed ? StateFactory.create((Class<T>) current.getClass(), values) : current;
    }

    /** A group view: its setters stage under the view's path. */
    public class View {
        /**
         * Outer key in staged for every setter of this view.
         */
        final String path;

        View(String path) { this.path = path; }

        /**
         * View is an inner class, so this writes into the enclosing editor's map through its
         * synchronized stage.
         */
        final void put(String key, Object value) { stage(path, key, value); }
    }

    /**
     * Primitive arguments are autoboxed, so the stored type follows the setter's parameter: long
     * setters store a Long, float setters a Float and int setters an Integer.
     */
    public final class Geo extends View {
        private final Filter filter = new Filter();

        Geo() { super("geolocation"); }

        /**
         * Filter values reach build() only through apply's recursion into a nested state of the
         * geolocation group.
         */
        public Filter filter() { return filter; }

        public void setAllowIdenticalLocations(boolean v) { put("allowIdenticalLocations", v); }
        public void setDisableElasticity(boolean v) { put("disableElasticity", v); }
        public void setDisableLocationAuthorizationAlert(boolean v) { put("disableLocationAuthorizationAlert", v); }
        public void setEnableTimestampMeta(boolean v) { put("enableTimestampMeta", v); }
        public void setGeofenceInitialTriggerEntry(boolean v) { put("geofenceInitialTriggerEntry", v); }
        public void setGeofenceModeHighAccuracy(boolean v) { put("geofenceModeHighAccuracy", v); }
        public void setUseCLLocationAccuracy(boolean v) { put("useCLLocationAccuracy", v); }
        public void setUseSignificantChangesOnly(boolean v) { put("useSignificantChangesOnly", v); }
        public void setDeferTime(long v) { put("deferTime", v); }
        public void setFastestLocationUpdateInterval(long v) { put("fastestLocationUpdateInterval", v); }
        public void setGeofenceProximityRadius(long v) { put("geofenceProximityRadius", v); }
        public void setLocationUpdateInterval(long v) { put("locationUpdateInterval", v); }
        public void setStopAfterElapsedMinutes(long v) { put("stopAfterElapsedMinutes", v); }
        public void setStopTimeout(long v) { put("stopTimeout", v); }
        /**
         * setDistanceFilter(10) stores the Float 10.0f, not a Double or an Integer.
         */
        public void setDistanceFilter(float v) { put("distanceFilter", v); }
        public void setElasticityMultiplier(float v) { put("elasticityMultiplier", v); }
        public void setDesiredAccuracy(int v) { put("desiredAccuracy", v); }
        public void setLocationTimeout(int v) { put("locationTimeout", v); }
        public void setStationaryRadius(int v) { put("stationaryRadius", v); }
        public void setLocationAuthorizationRequest(String v) { put("locationAuthorizationRequest", v); }
    }

    /**
     * Stages under "geolocation.filter": thresholds and windows as Double, flags as Boolean, and
     * profile, policy and rolling window as Integer.
     */
    public final class Filter extends View {
        Filter() { super("geolocation.filter"); }

        public void setBurstWindow(double v) { put("burstWindow", v); }
        public void setMaxBurstDistance(double v) { put("maxBurstDistance", v); }
        public void setMaxImpliedSpeed(double v) { put("maxImpliedSpeed", v); }
        public void setOdometerAccuracyThreshold(double v) { put("odometerAccuracyThreshold", v); }
        public void setTrackingAccuracyThreshold(double v) { put("trackingAccuracyThreshold", v); }
        public void setFilterDebug(boolean v) { put("filterDebug", v); }
        public void setKalmanDebug(boolean v) { put("kalmanDebug", v); }
        public void setOdometerUseKalmanFilter(boolean v) { put("odometerUseKalmanFilter", v); }
        public void setUseKalman(boolean v) { put("useKalman", v); }
        public void setKalmanProfile(int v) { put("kalmanProfile", v); }
        public void setPolicy(int v) { put("policy", v); }
        public void setRollingWindow(int v) { put("rollingWindow", v); }
    }

    public final class App extends View {
        private final Notification notification = new Notification();

        App() { super("app"); }

        /**
         * Notification stages under "app.notification" on this same editor.
         */
        public Notification notification() { return notification; }

        public void setEnableHeadless(boolean v) { put("enableHeadless", v); }
        public void setStartOnBoot(boolean v) { put("startOnBoot", v); }
        public void setStopOnTerminate(boolean v) { put("stopOnTerminate", v); }
        public void setScheduleUseAlarmManager(boolean v) { put("scheduleUseAlarmManager", v); }
        public void setHeadlessJobService(String v) { put("headlessJobService", v); }
        /**
         * heartbeatInterval is staged as a Double, unlike the long interval setters of Geo.
         */
        public void setHeartbeatInterval(double v) { put("heartbeatInterval", v); }
        /**
         * The list is staged as the same reference, without a copy, so changing it before build
         * changes what is applied.
         */
        public void setSchedule(List<String> v) { put("schedule", v); }
        public void setBackgroundPermissionRationale(Map<String, String> v) { put("backgroundPermissionRationale", v); }
        public void setServiceLaunchDelay(long v) { put("serviceLaunchDelay", v); }
    }

    /**
     * Every notification setting, icons and colour included, is staged as text, except priority
     * and importance (Integer), the two flags (Boolean), and actions and strings, which are staged
     * as the passed references.
     */
    public final class Notification extends View {
        Notification() { super("app.notification"); }

        public void setTitle(String v) { put("title", v); }
        public void setText(String v) { put("text", v); }
        public void setSmallIcon(String v) { put("smallIcon", v); }
        public void setLargeIcon(String v) { put("largeIcon", v); }
        public void setChannelId(String v) { put("channelId", v); }
        public void setChannelName(String v) { put("channelName", v); }
        public void setChannelDescription(String v) { put("channelDescription", v); }
        public void setColor(String v) { put("color", v); }
        public void setLayout(String v) { put("layout", v); }
        public void setTapActivity(String v) { put("tapActivity", v); }
        public void setPriority(int v) { put("priority", v); }
        public void setImportance(int v) { put("importance", v); }
        public void setSticky(boolean v) { put("sticky", v); }
        public void setAllowTap(boolean v) { put("allowTap", v); }
        public void setActions(List<String> v) { put("actions", v); }
        public void setStrings(Map<String, String> v) { put("strings", v); }
    }

    /**
     * headers and params are JSONObject references staged as given, while the numeric limits are
     * Integer.
     */
    public final class Http extends View {
        Http() { super("http"); }

        public void setAutoSync(boolean v) { put("autoSync", v); }
        public void setBatchSync(boolean v) { put("batchSync", v); }
        public void setDisableAutoSyncOnCellular(boolean v) { put("disableAutoSyncOnCellular", v); }
        public void setAutoSyncThreshold(int v) { put("autoSyncThreshold", v); }
        public void setMaxBatchSize(int v) { put("maxBatchSize", v); }
        public void setTimeout(int v) { put("timeout", v); }
        public void setHeaders(JSONObject v) { put("headers", v); }
        public void setParams(JSONObject v) { put("params", v); }
        public void setMethod(String v) { put("method", v); }
        public void setRootProperty(String v) { put("rootProperty", v); }
        public void setUrl(String v) { put("url", v); }
    }

    /**
     * Three keys under "logger": a Boolean flag and two Integer values.
     */
    public final class Logger extends View {
        Logger() { super("logger"); }

        public void setDebug(boolean v) { put("debug", v); }
        public void setLogLevel(int v) { put("logLevel", v); }
        public void setLogMaxDays(int v) { put("logMaxDays", v); }
    }

    /**
     * activityRecognitionInterval is a Double, and triggerActivities is one String rather than a
     * list.
     */
    public final class Activity extends View {
        Activity() { super("activity"); }

        public void setActivityRecognitionInterval(double v) { put("activityRecognitionInterval", v); }
        public void setDisableMotionActivityUpdates(boolean v) { put("disableMotionActivityUpdates", v); }
        public void setDisableStopDetection(boolean v) { put("disableStopDetection", v); }
        public void setStopOnStationary(boolean v) { put("stopOnStationary", v); }
        public void setMinimumActivityRecognitionConfidence(int v) { put("minimumActivityRecognitionConfidence", v); }
        public void setMotionTriggerDelay(int v) { put("motionTriggerDelay", v); }
        public void setTriggerActivities(String v) { put("triggerActivities", v); }
    }

    /**
     * extras is a JSONObject reference staged as given, and all of the ordering and template
     * settings are strings.
     */
    public final class Persistence extends View {
        Persistence() { super("persistence"); }

        public void setPersistMode(int v) { put("persistMode", v); }
        public void setMaxDaysToPersist(int v) { put("maxDaysToPersist", v); }
        public void setMaxRecordsToPersist(int v) { put("maxRecordsToPersist", v); }
        public void setDisableProviderChangeRecord(boolean v) { put("disableProviderChangeRecord", v); }
        public void setLocationTemplate(String v) { put("locationTemplate", v); }
        public void setGeofenceTemplate(String v) { put("geofenceTemplate", v); }
        public void setTimestampFormat(String v) { put("timestampFormat", v); }
        public void setLocationsOrderDirection(String v) { put("locationsOrderDirection", v); }
        public void setExtras(JSONObject v) { put("extras", v); }
    }

    /**
     * Only expires is numeric (Long); refreshPayload is a JSONObject reference staged as given.
     */
    public final class Auth extends View {
        Auth() { super("authorization"); }

        public void setStrategy(String v) { put("strategy", v); }
        public void setAccessToken(String v) { put("accessToken", v); }
        public void setRefreshToken(String v) { put("refreshToken", v); }
        public void setRefreshUrl(String v) { put("refreshUrl", v); }
        public void setRefreshPayload(JSONObject v) { put("refreshPayload", v); }
        public void setExpires(long v) { put("expires", v); }
    }
}
