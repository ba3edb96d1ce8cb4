package com.dorbefen.locationmanager.adapter.callback;

import com.dorbefen.locationmanager.event.LocationProviderChangeEvent;

import com.dorbefen.locationmanager.event.EventManager;

/** Listener of one library event; also an EventManager listener, so it can be registered and removed as one. */
public interface TSLocationProviderChangeCallback extends EventManager.EventListener<LocationProviderChangeEvent> {
    void onLocationProviderChange(LocationProviderChangeEvent event);

    /**
     * EventManager calls onEvent, and this default passes the event to onLocationProviderChange
     * unchanged, so implement only that.
     */
    @Override
    default void onEvent(LocationProviderChangeEvent event) {
        onLocationProviderChange(event);
    }
}
