package com.dorbefen.locationmanager.event;

/** The location at which the motion state changed. */
public final class MotionChangeEvent {
    public final LocationEvent locationEvent;

    /**
     * Holds the given event as is; the getter returns this same reference.
     */
    public MotionChangeEvent(LocationEvent locationEvent) {
        this.locationEvent = locationEvent;
    }

    public LocationEvent getLocationEvent() {
        return locationEvent;
    }
}
