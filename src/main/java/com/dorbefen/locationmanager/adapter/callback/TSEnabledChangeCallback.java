package com.dorbefen.locationmanager.adapter.callback;

import com.dorbefen.locationmanager.event.EventManager;

/** Listener of one library event; also an EventManager listener, so it can be registered and removed as one. */
public interface TSEnabledChangeCallback extends EventManager.EventListener<Boolean> {
    void onEnabledChange(boolean enabled);

    /**
     * Unboxes the event: a null Boolean would throw NullPointerException here.
     */
    @Override
    default void onEvent(Boolean event) {
        onEnabledChange(event);
    }
}
