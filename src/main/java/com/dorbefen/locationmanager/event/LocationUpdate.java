package com.dorbefen.locationmanager.event;

import android.location.Location;

/** A raw fix as it arrived, with the motion state at that moment ("locationUpdate" on TSEventBus). */
public final class LocationUpdate {
    public final Location location;
    /**
     * The motion state when the fix arrived, not when a listener reads it.
     */
    public final boolean isMoving;

    public LocationUpdate(Location location, boolean isMoving) {
        this.location = location;
        this.isMoving = isMoving;
    }
}
