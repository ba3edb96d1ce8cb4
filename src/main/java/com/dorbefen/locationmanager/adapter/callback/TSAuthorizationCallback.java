package com.dorbefen.locationmanager.adapter.callback;

import com.dorbefen.locationmanager.event.AuthorizationEvent;

import com.dorbefen.locationmanager.event.EventManager;

/** Listener of one library event; also an EventManager listener, so it can be registered and removed as one. */
public interface TSAuthorizationCallback extends EventManager.EventListener<AuthorizationEvent> {
    void onResponse(AuthorizationEvent event);

    /**
     * EventManager calls onEvent, and this default hands the event to onResponse, so implement
     * only that.
     */
    @Override
    default void onEvent(AuthorizationEvent event) {
        onResponse(event);
    }
}
