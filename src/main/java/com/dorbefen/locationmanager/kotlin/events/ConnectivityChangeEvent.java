package com.dorbefen.locationmanager.kotlin.events;

/**
 * Event fired by [BackgroundGeolocation] when network connectivity changes.
 */
public final class ConnectivityChangeEvent {
    /**
     * The current connected state
     */
    private final boolean isConnected;

    public ConnectivityChangeEvent(com.dorbefen.locationmanager.event.ConnectivityChangeEvent event) {
        // The connection state is copied once here, so later changes on the wrapped event are not
        // seen.
        isConnected = event.hasConnection();
    }

    public final boolean isConnected() {
        return isConnected;
    }
}
