package com.google.android.gms.location;

/**
 * Stand-in for Play services' LocationRequest: {@code priority} is the priority (see
 * checks.RequestValueChecks); setFastestInterval(..), setInterval(..) and setMaxWaitTime(..) take
 * ms, setSmallestDisplacement(..) m.
 */
public final class LocationRequest {
    public int priority = 102;
    public long interval;
    public long fastestInterval;
    public long maxWaitTime;
    public float smallestDisplacement;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * Unlike Play services, these setters take negative values without throwing.
     */
    public void setFastestInterval(long fastestInterval) {
        this.fastestInterval = fastestInterval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setMaxWaitTime(long maxWaitTime) {
        this.maxWaitTime = maxWaitTime;
    }

    public void setSmallestDisplacement(float smallestDisplacement) {
        this.smallestDisplacement = smallestDisplacement;
    }
}
