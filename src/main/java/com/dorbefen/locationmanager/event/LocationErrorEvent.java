package com.dorbefen.locationmanager.event;

/** A failed location request; EventManager hands listeners the bare code. */
public final class LocationErrorEvent {
    /**
     * The code is kept as reported and not interpreted here.
     */
    public final int errorCode;

    public LocationErrorEvent(int errorCode) {
        this.errorCode = errorCode;
    }
}
