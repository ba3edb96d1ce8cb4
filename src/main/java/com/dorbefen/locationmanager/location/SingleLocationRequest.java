package com.dorbefen.locationmanager.location;

import android.content.Context;
import android.location.Location;

import app.callback.TaskRunner;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.adapter.callback.TSLocationCallback;
import com.dorbefen.locationmanager.event.LocationEvent;
import com.dorbefen.locationmanager.event.SingleLocationResult;
import com.dorbefen.locationmanager.logger.TSLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request for one or more fixes: the current position, a watch, or a geofence confirmation.
 * Its options are set through the Builder that every kind shares. A request collects up to
 * `samples` fixes within `timeout` seconds and answers with the most accurate one; a fix at or
 * better than desiredAccuracy answers at once.
 */
public abstract class SingleLocationRequest {
    public final Context context;
    /** Seconds to wait for a fix. */
    public final int timeout;
    public final double desiredAccuracy;
    /** Milliseconds; a fix this fresh that tracking already has answers at once. */
    public final long maximumAge;
    public final int samples;
    public final boolean persist;
    public final JSONObject extras;
    public final TSLocationCallback callback;

    private final List<Location> collected = new ArrayList<>();
    private final TaskRunner timeoutTask = new TaskRunner(24, this);
    private TSLocationManager manager;
    private long deadline;
    private boolean done;

    protected SingleLocationRequest(Builder builder) {
        this.context = builder.context;
        this.timeout = builder.timeout;
        this.desiredAccuracy = builder.desiredAccuracy;
        this.maximumAge = builder.maximumAge;
        // At least 1. With 0 there would be no minimum, and any sample would finish the request.
        this.samples = Math.max(1, builder.samples);
        this.persist = builder.persist;
        this.extras = builder.extras;
        this.callback = builder.callback;
    }

    /** Starts collecting; the manager asks the device for each sample. */
    synchronized void start(TSLocationManager manager) {
        this.manager = manager;
        Location last = manager.getLastGoodLocationNow();
        // maximumAge 0 turns reuse off. A reused fix answers with no timer and no device request.
        if (maximumAge > 0 && last != null && TSLocationManager.locationAge(last) <= maximumAge) {
            collected.add(last);
            finish();
            return;
        }
        // timeout * 1000L is long arithmetic, so large timeouts do not overflow an int.
        deadline = System.currentTimeMillis() + timeout * 1000L;
        // The timer is removed in both finish and fail, so only an unfinished request times out.
        BackgroundGeolocation.getUiHandler().postDelayed(timeoutTask, timeout * 1000L);
        manager.requestSample(this, timeout * 1000L);
    }

    /** A fix from the device, or null when none came in time. */
    synchronized void onSample(Location location) {
        // Ignores fixes or timer calls that arrive after the request has ended.
        if (done) return;
        // A missing fix is handled like the timeout: the best sample so far, else an error.
        if (location == null) {
            onTimeout();
            return;
        }
        collected.add(location);
        // desiredAccuracy 0, the default, never ends early; a fix with no accuracy never does
        // either. With 20 set, a 15 m fix finishes at once.
        boolean accurateEnough = desiredAccuracy > 0 && location.hasAccuracy() && location.getAccuracy() <= desiredAccuracy;
        if (collected.size() >= samples || accurateEnough) {
            finish();
        } else {
            // Only the time left is given. With timeout 30, a second sample asked 12 s in gets
            // 18000 ms.
            manager.requestSample(this, deadline - System.currentTimeMillis());
        }
    }

    /** Ends the request without a fix. */
    synchronized void fail(int code) {
        if (done) return;
        done = true;
        BackgroundGeolocation.getUiHandler().removeCallbacks(timeoutTask);
        manager.finished(this);
        TSLog.logger.warn(TSLog.warn("Location request failed: " + code));
        manager.emitError(code);
        if (callback != null) callback.onError(code);
    }

    /**
     * Called only from synchronized methods, so it runs under this request's lock.
     */
    private void finish() {
        done = true;
        BackgroundGeolocation.getUiHandler().removeCallbacks(timeoutTask);
        if (manager != null) manager.finished(this);
        // collected is never empty here: every caller adds a fix or checks for one first.
        Location best = collected.get(0);
        for (Location location : collected) {
            // The strict comparison keeps the earliest of equally accurate fixes.
            if (location.getAccuracy() < best.getAccuracy()) best = location;
        }
        deliver(best);
    }

    /** Records the fix for this request and answers its callback (off the main thread: it may persist). */
    void deliver(Location location) {
        TSLocation tsLocation = new TSLocation(context, TSLocation.TYPE_CURRENT, location);
        tsLocation.extras = extras;
        try {
            LocationEvent event = LocationEvent.buildWithTSLocation(tsLocation);
            BackgroundGeolocation.getThreadPool().execute(new LocationTaskRunner(this, 0, event));
        } catch (JSONException e) {
            TSLog.logger.error(TSLog.error(e.getMessage()), e);
        }
    }

    /** Answers the pending requests with the fix of a SingleLocationJob (ArgumentRunner 28). */
    public static void deliverSingleLocationResult(TSLocationManager manager, SingleLocationResult result) {
        // Every pending request gets the same fix and applies its own sample count and accuracy
        // check.
        for (SingleLocationRequest request : manager.pending()) {
            request.onSample(result.location);
        }
    }

    /** The device accepted the request's registration (CallbackAdapter). */
    public void onRegistered(Void ignored) {
        TSLog.logger.debug(TSLog.on(getClass().getSimpleName() + " registered"));
    }

    /** The timeout elapsed (TaskRunner 24): the best sample so far, else error 408. */
    public synchronized void onTimeout() {
        if (done) return;
        if (collected.isEmpty()) {
            // Reached only when not a single sample arrived.
            fail(TSLocationManager.ERROR_TIMEOUT);
        } else {
            finish();
        }
    }

    public static class Builder {
        public final Context context;
        /**
         * Defaults: 30 s, 3 samples, persist on. desiredAccuracy and maximumAge stay 0, which
         * turns off early finish and reuse.
         */
        public int timeout = 30;
        public double desiredAccuracy;
        public long maximumAge;
        public int samples = 3;
        public boolean persist = true;
        public JSONObject extras;
        public TSLocationCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setDesiredAccuracy(double desiredAccuracy) {
            this.desiredAccuracy = desiredAccuracy;
            return this;
        }

        public Builder setMaximumAge(long maximumAge) {
            this.maximumAge = maximumAge;
            return this;
        }

        public Builder setSamples(int samples) {
            this.samples = samples;
            return this;
        }

        public Builder setPersist(boolean persist) {
            this.persist = persist;
            return this;
        }

        public Builder setExtras(JSONObject extras) {
            this.extras = extras;
            return this;
        }

        public Builder setCallback(TSLocationCallback callback) {
            this.callback = callback;
            return this;
        }
    }
}
