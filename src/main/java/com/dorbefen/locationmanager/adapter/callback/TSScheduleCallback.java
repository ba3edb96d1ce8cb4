package com.dorbefen.locationmanager.adapter.callback;

import com.dorbefen.locationmanager.scheduler.ScheduleEvent;

import com.dorbefen.locationmanager.event.EventManager;

/** Listener of one library event; also an EventManager listener, so it can be registered and removed as one. */
public interface TSScheduleCallback extends EventManager.EventListener<ScheduleEvent> {
    void onSchedule(ScheduleEvent event);

    /**
     * onEvent forwards each schedule event unchanged, so implementers only write onSchedule.
     */
    @Override
    default void onEvent(ScheduleEvent event) {
        onSchedule(event);
    }
}
