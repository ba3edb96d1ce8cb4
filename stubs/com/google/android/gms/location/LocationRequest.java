package com.google.android.gms.location;

/**
 * Stand-in for Play services' LocationRequest: {@code a} is the priority (see checks.RequestValueChecks); c(..) the
 * fastest interval, d(..) the interval, e(..) the longest wait, in ms; f(..) the smallest
 * displacement, in m.
 */
public final class LocationRequest {
    public int a = 102;
    public long interval;
    public long fastestInterval;
    public long maxWaitTime;
    public float smallestDisplacement;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public void c(long fastestInterval) {
        this.fastestInterval = fastestInterval;
    }

    public void d(long interval) {
        this.interval = interval;
    }

    public void e(long maxWaitTime) {
        this.maxWaitTime = maxWaitTime;
    }

    public void f(float smallestDisplacement) {
        this.smallestDisplacement = smallestDisplacement;
    }
}
