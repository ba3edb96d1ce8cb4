package com.dorbefen.locationmanager.adapter.callback;

import com.dorbefen.locationmanager.event.HeartbeatEvent;

import com.dorbefen.locationmanager.event.EventManager;

/** Listener of one library event; also an EventManager listener, so it can be registered and removed as one. */
public interface TSHeartbeatCallback extends EventManager.EventListener<HeartbeatEvent> {
    void onHeartbeat(HeartbeatEvent event);

    /**
     * onEvent forwards each heartbeat unchanged, so implementers only write onHeartbeat.
     */
    @Override
    default void onEvent(HeartbeatEvent event) {
        onHeartbeat(event);
    }
}
