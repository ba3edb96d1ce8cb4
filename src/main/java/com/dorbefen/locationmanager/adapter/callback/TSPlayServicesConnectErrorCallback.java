package com.dorbefen.locationmanager.adapter.callback;

import com.dorbefen.locationmanager.event.EventManager;

/** Listener of one library event; also an EventManager listener, so it can be registered and removed as one. */
public interface TSPlayServicesConnectErrorCallback extends EventManager.EventListener<Integer> {
    void onPlayServicesConnectError(Integer event);

    /**
     * The Integer is passed on as it is, boxed, without unboxing.
     */
    @Override
    default void onEvent(Integer event) {
        onPlayServicesConnectError(event);
    }
}
