package com.dorbefen.locationmanager.adapter.callback;

import com.dorbefen.locationmanager.event.ActivityChangeEvent;

import com.dorbefen.locationmanager.event.EventManager;

/** Listener of one library event; also an EventManager listener, so it can be registered and removed as one. */
public interface TSActivityChangeCallback extends EventManager.EventListener<ActivityChangeEvent> {
    void onActivityChange(ActivityChangeEvent event);

    /**
     * EventManager calls onEvent, and this default hands the event to onActivityChange, so
     * implement only that.
     */
    @Override
    default void onEvent(ActivityChangeEvent event) {
        onActivityChange(event);
    }
}
