package com.dorbefen.locationmanager.location;

import android.content.Context;

import com.dorbefen.locationmanager.adapter.callback.TSLocationCallback;
import com.dorbefen.locationmanager.event.SingleLocationResult;

import org.json.JSONObject;

/**
 * A request for one or more fixes: the current position, a watch, or a geofence confirmation.
 * Its options are set through the Builder that every kind shares.
 */
public abstract class SingleLocationRequest {
    public final Context context;
    /** Seconds to wait for a fix. */
    public final int timeout;
    public final double desiredAccuracy;
    /** Milliseconds; a cached fix no older than this is taken at once. */
    public final long maximumAge;
    public final int samples;
    public final boolean persist;
    public final JSONObject extras;
    public final TSLocationCallback callback;

    protected SingleLocationRequest(Builder builder) {
        this.context = builder.context;
        this.timeout = builder.timeout;
        this.desiredAccuracy = builder.desiredAccuracy;
        this.maximumAge = builder.maximumAge;
        this.samples = builder.samples;
        this.persist = builder.persist;
        this.extras = builder.extras;
        this.callback = builder.callback;
    }

    /** Answers a request with the result of a SingleLocationJob (CallbackRunner2 28). */
    public static void a(TSLocationManager manager, SingleLocationResult result) {
        throw new UnsupportedOperationException("not yet: [tracking]");
    }

    /** The request's Task succeeded (CallbackAdapter). */
    public void a(Void ignored) {
        throw new UnsupportedOperationException("not yet: [tracking]");
    }

    /** The request timed out (TaskRunner 24). */
    public void h() {
        throw new UnsupportedOperationException("not yet: [tracking]");
    }

    public static class Builder {
        public final Context context;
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
