package com.dorbefen.locationmanager.adapter.callback;

import com.dorbefen.locationmanager.event.GeofenceEvent;

import com.dorbefen.locationmanager.event.EventManager;

/** Listener of one library event; also an EventManager listener, so it can be registered and removed as one. */
public interface TSGeofenceCallback extends EventManager.EventListener<GeofenceEvent> {
    void onGeofence(GeofenceEvent event);

    /**
     * Gets the "geofence" events, which BackgroundGeolocation relays from EventBus GeofenceEvent
     * posts.
     */
    @Override
    default void onEvent(GeofenceEvent event) {
        onGeofence(event);
    }
}
