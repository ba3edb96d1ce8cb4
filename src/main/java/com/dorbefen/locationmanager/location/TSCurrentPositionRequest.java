package com.dorbefen.locationmanager.location;

/** getCurrentPosition: up to `samples` fixes within `timeout`, answered with the most accurate. */
public final class TSCurrentPositionRequest extends SingleLocationRequest {
    /**
     * Private, so a request is only made through Builder, whose settings SingleLocationRequest
     * reads.
     */
    private TSCurrentPositionRequest(Builder builder) {
        super(builder);
    }

    public static final class Builder extends SingleLocationRequest.Builder {
        public Builder(android.content.Context context) {
            super(context);
        }

        /**
         * Each call makes a new request from the builder's current settings.
         */
        public TSCurrentPositionRequest build() {
            return new TSCurrentPositionRequest(this);
        }
    }
}
