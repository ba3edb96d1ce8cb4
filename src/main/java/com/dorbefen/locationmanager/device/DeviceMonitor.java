/*
 * Runs a set of device watchers while tracking is enabled and reports changes as events. The
 * constructor subscribes to TSConfig "enabled", and onChange(true) registers this receiver for
 * five actions. It also records the current connectivity and provider state as a baseline,
 * requests activity updates and starts the heartbeat; onChange(false) undoes these steps.
 * onReceive dispatches by action to handlers that compare against the last seen state and emit
 * only on a difference. Activity changes are also forwarded to StationaryMonitor. The shared
 * fields are read and written under this object's lock.
 */
package com.dorbefen.locationmanager.device;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;

import com.dorbefen.locationmanager.a.AuthorizationListener;
import com.dorbefen.locationmanager.a.AuthorizationStatus;
import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.config.state.ActivityState;
import com.dorbefen.locationmanager.core.StationaryMonitor;
import com.dorbefen.locationmanager.event.ActivityChangeEvent;
import com.dorbefen.locationmanager.event.ConnectivityChangeEvent;
import com.dorbefen.locationmanager.event.EventManager;
import com.dorbefen.locationmanager.event.HeartbeatEvent;
import com.dorbefen.locationmanager.event.LocationProviderChangeEvent;
import com.dorbefen.locationmanager.event.PowerSaveModeChangeEvent;
import com.dorbefen.locationmanager.location.LocationAuthorization;
import com.dorbefen.locationmanager.location.TSLocation;
import com.dorbefen.locationmanager.location.TSLocationManager;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.service.MainThreadTimer;
import com.dorbefen.locationmanager.util.Util;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.ArrayList;
import java.util.Arrays;

import app.callback.DeferredTask;
import app.location.LocationClient;

/**
 * The monitors that run while tracking is enabled (TSConfig "enabled"): the heartbeat
 * (app.heartbeatInterval), the location providers and permission ("providerchange"), connectivity
 * ("connectivitychange"), power-save mode ("powersavechange"), motion activity
 * ("activitychange", from the activity-recognition client), and the foreground notification's
 * buttons ("notificationaction").
 */
public final class DeviceMonitor extends BroadcastReceiver implements TSConfig.EventListener<Boolean>, MainThreadTimer.Listener, AuthorizationListener {
    /**
     * The library's own broadcast actions. The activity intent is limited to this package by
     * setPackage.
     */
    public static final String ACTION_ACTIVITY = "com.dorbefen.locationmanager.ACTIVITY_UPDATE";
    public static final String ACTION_NOTIFICATION = "com.dorbefen.locationmanager.NOTIFICATION_ACTION";
    public static final String EXTRA_ACTION_ID = "id";
    /**
     * Indexed by the detected activity type; onActivity clamps the index into this array's range.
     */
    private static final String[] ACTIVITY_NAMES = {"in_vehicle", "on_bicycle", "on_foot", "still", "unknown", "tilting", "unknown", "walking", "running"};

    private static volatile DeviceMonitor instance;

    private final Context context;
    private final MainThreadTimer heartbeat = new MainThreadTimer(this);
    /**
     * running mirrors the last enabled value applied. connected, provider and activity hold the
     * last state reported, for change detection.
     */
    private boolean running;
    private boolean connected;
    /**
     * The provider state kept as its toMap() string, so comparing two states is a string
     * comparison.
     */
    private String provider;
    private String activity;

    public static DeviceMonitor getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceMonitor.class) {
                if (instance == null) instance = new DeviceMonitor(context.getApplicationContext());
            }
        }
        return instance;
    }

    private DeviceMonitor(Context context) {
        this.context = context;
        TSConfig config = TSConfig.getInstance(context);
        config.on("enabled", this);
        // A config that is already enabled when this object is built is started here, instead of
        // waiting for a change.
        if (config.getEnabled()) onChange(true);
    }

    @Override
    public synchronized void onChange(Boolean enabled) {
        // Repeating the current value does nothing, so the receiver is never registered or
        // unregistered twice in a row.
        if (enabled == running) return;
        running = enabled;
        LocationClient recognition = new LocationClient(context, null, LocationClient.ACTIVITY_RECOGNITION_API, null, null);
        // Built identically on enable and disable: the same action, package and request code 0
        // yield a matching PendingIntent, so removeActivityUpdates cancels the request made
        // earlier.
        PendingIntent activityIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_ACTIVITY).setPackage(context.getPackageName()),
                Util.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        if (!enabled) {
            context.unregisterReceiver(this);
            recognition.removeActivityUpdates(activityIntent);
            heartbeat.cancel();
            return;
        }
        IntentFilter filter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        filter.addAction(ACTION_ACTIVITY);
        filter.addAction(ACTION_NOTIFICATION);
        if (Build.VERSION.SDK_INT >= 33) {
            // From API 33 the receiver is registered not exported, so it accepts only this app's
            // own broadcasts and system broadcasts.
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
        // Baselines taken at start, so the start state itself is not emitted; only a later
        // difference is. activity is reset so the first confident activity after a start is
        // reported.
        connected = isConnected();
        provider = providerState().toMap().toString();
        activity = null;
        TSConfig config = TSConfig.getInstance(context);
        if (!config.activity().disableMotionActivityUpdates) {
            // Skipped when disableMotionActivityUpdates is set; the interval is truncated to a
            // long.
            recognition.requestActivityUpdates((long) config.activity().activityRecognitionInterval, activityIntent);
        }
        scheduleHeartbeat();
    }

    /** The monitors start over with the current settings. */
    public synchronized void restart() {
        // Does nothing when stopped. Otherwise it stops and starts again, so new heartbeat and
        // activity settings take effect.
        if (!running) return;
        onChange(false);
        onChange(true);
    }

    /** geolocation.locationAuthorizationRequest changed: while enabled, the permission it names is asked for. */
    public void requestAuthorization() {
        if (!running) return;
        ArrayList<String> foreground = new ArrayList<>(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION));
        // Asks for fine and coarse location on the thread pool; the outcome arrives in
        // onAuthorization.
        BackgroundGeolocation.getThreadPool().execute(new DeferredTask(context, foreground, this, 27));
    }

    /** The answer of requestAuthorization (ArgumentRunner 27). */
    @Override
    public void onAuthorization(AuthorizationStatus status) {
        TSLog.logger.info(TSLog.notice("Location authorization: " + status.status));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // String.valueOf turns a null action into "null", which falls through to the
        // provider-change branch.
        String action = String.valueOf(intent.getAction());
        if (action.equals(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED)) {
            emit("powersavechange", new PowerSaveModeChangeEvent(isPowerSaveMode(context)));
        } else if (action.equals(ACTION_NOTIFICATION)) {
            emit("notificationaction", intent.getStringExtra(EXTRA_ACTION_ID));
        } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            onConnectivityChange();
        } else if (action.equals(ACTION_ACTIVITY)) {
            onActivity(ActivityRecognitionResult.extractResult(intent));
        } else {
            // Reached for PROVIDERS_CHANGED_ACTION and for any action not matched above.
            onProviderChange();
        }
    }

    /** Emits a providerchange when the providers' or the permission's state differs from the last one. */
    public synchronized void onProviderChange() {
        if (!running) return;
        LocationProviderChangeEvent event = providerState();
        String state = event.toMap().toString();
        // A state string equal to the last one emits nothing.
        if (state.equals(provider)) return;
        provider = state;
        emit("providerchange", event);
    }

    private LocationProviderChangeEvent providerState() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean fine = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // The last argument is 0 when fine location is granted and 1 otherwise.
        return new LocationProviderChangeEvent(lm.isProviderEnabled(LocationManager.GPS_PROVIDER),
                lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER), LocationAuthorization.status(context, null), fine ? 0 : 1);
    }

    private boolean isConnected() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network counts as disconnected.
        return info != null && info.isConnected();
    }

    private synchronized void onConnectivityChange() {
        boolean now = isConnected();
        // A stopped monitor or an unchanged state emits nothing, and the stored state is left as
        // it was.
        if (!running || now == connected) return;
        connected = now;
        emit("connectivitychange", new ConnectivityChangeEvent(now));
    }

    private synchronized void onActivity(ActivityRecognitionResult result) {
        if (result == null || !running) return;
        DetectedActivity detected = result.getMostProbableActivity();
        ActivityState settings = TSConfig.getInstance(context).activity();
        // The type is clamped to the array bounds: type 12 uses index 8, and −1 uses index 0.
        String name = ACTIVITY_NAMES[Math.min(Math.max(detected.getType(), 0), ACTIVITY_NAMES.length - 1)];
        // A reading below the minimum confidence, e.g. 60 against a minimum of 75, is dropped
        // without updating activity. The next reading is then still compared with the last
        // accepted one.
        if (detected.getConfidence() < settings.minimumActivityRecognitionConfidence || name.equals(activity)) return;
        activity = name;
        ActivityChangeEvent event = new ActivityChangeEvent(name, detected.getConfidence());
        emit("activitychange", event);
        // Forwarded after the event is emitted; StationaryMonitor acts on it only while it is
        // watching.
        StationaryMonitor.onActivityChange(context, event);
    }

    private void scheduleHeartbeat() {
        double seconds = TSConfig.getInstance(context).app().heartbeatInterval;
        // The interval is in seconds and is converted to ms, e.g. 60 becomes 60000. A value of 0
        // or below starts no heartbeat. Repeats come from onTimerFired rescheduling each time.
        if (seconds > 0) heartbeat.schedule((long) (seconds * 1000));
    }

    /** The heartbeat timer fired: a HeartbeatEvent with the last good location, then the next beat. */
    @Override
    public synchronized void onTimerFired() {
        if (!running) return;
        Location last = TSLocationManager.getInstance(context).getLastGoodLocationNow();
        // With no last good location, the event carries null.
        emit("heartbeat", new HeartbeatEvent(last == null ? null : new TSLocation(context, TSLocation.TYPE_CURRENT, last)));
        scheduleHeartbeat();
    }

    public static boolean isPowerSaveMode(Context context) {
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isPowerSaveMode();
    }

    private void emit(String event, Object payload) {
        // Every event goes out through the shared EventManager.
        EventManager.getInstance(context).emit(event, payload);
    }
}
