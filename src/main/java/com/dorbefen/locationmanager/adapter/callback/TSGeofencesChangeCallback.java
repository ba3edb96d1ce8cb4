package com.dorbefen.locationmanager.adapter.callback;

import com.dorbefen.locationmanager.event.GeofencesChangeEvent;

import com.dorbefen.locationmanager.event.EventManager;

/** Listener of one library event; also an EventManager listener, so it can be registered and removed as one. */
public interface TSGeofencesChangeCallback extends EventManager.EventListener<GeofencesChangeEvent> {
    void onGeofencesChange(GeofencesChangeEvent event);

    /**
     * EventManager calls onEvent, and this default hands the event to onGeofencesChange, so
     * implement only that.
     */
    @Override
    default void onEvent(GeofencesChangeEvent event) {
        onGeofencesChange(event);
    }
}
