package com.dorbefen.locationmanager.adapter.callback;

import com.dorbefen.locationmanager.event.ConnectivityChangeEvent;

import com.dorbefen.locationmanager.event.EventManager;

/** Listener of one library event; also an EventManager listener, so it can be registered and removed as one. */
public interface TSConnectivityChangeCallback extends EventManager.EventListener<ConnectivityChangeEvent> {
    void onConnectivityChange(ConnectivityChangeEvent event);

    /**
     * EventManager calls onEvent, and this default passes the event to onConnectivityChange
     * unchanged, so implement only that.
     */
    @Override
    default void onEvent(ConnectivityChangeEvent event) {
        onConnectivityChange(event);
    }
}
