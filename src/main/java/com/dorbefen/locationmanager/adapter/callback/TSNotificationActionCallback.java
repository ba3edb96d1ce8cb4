package com.dorbefen.locationmanager.adapter.callback;

import com.dorbefen.locationmanager.event.EventManager;

/** Listener of one library event; also an EventManager listener, so it can be registered and removed as one. */
public interface TSNotificationActionCallback extends EventManager.EventListener<String> {
    void onClick(String event);

    /**
     * The event is the action's string, passed to onClick unchanged.
     */
    @Override
    default void onEvent(String event) {
        onClick(event);
    }
}
