/*
 * A location request that adds a repeat interval in milliseconds to SingleLocationRequest's
 * settings, built through its Builder.
 */
package com.dorbefen.locationmanager.location;

/** watchPosition: a fix every `interval` ms until stopped. */
public final class TSWatchPositionRequest extends SingleLocationRequest {
    public final long interval;

    private TSWatchPositionRequest(Builder builder) {
        super(builder);
        this.interval = builder.interval;
    }

    public static final class Builder extends SingleLocationRequest.Builder {
        /**
         * Used when setInterval is not called; setInterval stores any value unchecked, zero or
         * negative included.
         */
        public long interval = 1000L;

        public Builder(android.content.Context context) {
            super(context);
        }

        public Builder setInterval(long interval) {
            this.interval = interval;
            return this;
        }

        public TSWatchPositionRequest build() {
            return new TSWatchPositionRequest(this);
        }
    }
}
