package m1;

import app.location.GeofenceTriggerEntry;

/**
 * Stand-in for Play services' Geofence.Builder: {@code a} is the id, {@code b} the transitions
 * (1 enter, 2 exit, 4 dwell), b(..) the circle, c(..) the expiry in ms (negative: never).
 */
public final class i {
    public String a;
    public int b;
    private double latitude;
    private double longitude;
    private float radius;
    private long expirationDuration;

    public void b(double latitude, double longitude, float radius) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public void c(long expirationDuration) {
        this.expirationDuration = expirationDuration;
    }

    public GeofenceTriggerEntry a() {
        return new GeofenceTriggerEntry(a, latitude, longitude, radius, b, expirationDuration);
    }
}
