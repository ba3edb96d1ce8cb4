package com.dorbefen.locationmanager.service;

/** Receives geofence transitions from the platform and hands them to GeofencingProcessor. */
public final class GeofencingService {
    /** One transition's work (TaskRunner 10). */
    public static final class a_2 {
        public void a() {
            throw new UnsupportedOperationException("not yet: [geofence]");
        }
    }
}
