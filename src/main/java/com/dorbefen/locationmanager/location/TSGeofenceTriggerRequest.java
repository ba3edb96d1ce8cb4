package com.dorbefen.locationmanager.location;

/** A fresh fix that confirms or refutes a deferred geofence transition. */
public final class TSGeofenceTriggerRequest extends SingleLocationRequest {
    /**
     * Private, so a request is only made through Builder, whose settings SingleLocationRequest
     * reads.
     */
    private TSGeofenceTriggerRequest(Builder builder) {
        super(builder);
    }

    public static final class Builder extends SingleLocationRequest.Builder {
        public Builder(android.content.Context context) {
            super(context);
        }

        /**
         * Each call makes a new request from the builder's current settings.
         */
        public TSGeofenceTriggerRequest build() {
            return new TSGeofenceTriggerRequest(this);
        }
    }
}
