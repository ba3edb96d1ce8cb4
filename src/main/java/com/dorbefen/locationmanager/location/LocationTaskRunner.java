/*
 * Packs several kinds of deferred job into one Runnable. The mode chosen at construction decides
 * how the two untyped slots are cast and used when run is called: single-location delivery, queued
 * tasks that must release a SerialTaskQueue, result handling, or a plain pair of tasks.
 */
package com.dorbefen.locationmanager.location;

import com.dorbefen.locationmanager.event.LocationEvent;

import executor.SerialTaskQueue;

import handlers.ResultHandler;

public final class LocationTaskRunner implements Runnable {

    public final int mode;
    public final Object first;
    public final Object second;

    /**
     * Slot types must match the chosen mode; a mismatch shows up only as a ClassCastException when
     * run executes.
     */
    public LocationTaskRunner(Object first,int mode, Object second) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                TSLocationManager.deliverSingleLocation((SingleLocationRequest) first, (LocationEvent) second);
                return;
            }
            // Modes 1 and 2 do the same work with the slots swapped; scheduleNext sits in finally
            // so the queue moves on even if the task throws.
            case 2: {
                Runnable jobSpecs = (Runnable) first;
                SerialTaskQueue lock = (SerialTaskQueue) second;

                try
                {
                    jobSpecs.run();
                }
                finally
                {
                    lock.scheduleNext();
                }
                return;
            }

            case 3: {
                ResultHandler eventResult = (ResultHandler) first;
                ((ResultHandler) eventResult.delegate).handle(second);
                return;
            }

            case 1: {
                SerialTaskQueue lockRunnable = (SerialTaskQueue) first;
                Runnable runnable = (Runnable) second;

                try {
                    runnable.run();
                    return;
                } finally {
                    lockRunnable.scheduleNext();
                }
            }
            // Any other mode runs first and then second, skipping either one if it is null.
            default: {
                Runnable removeTask = (Runnable) first;
                Runnable fixedTask = (Runnable) second;

                if (removeTask != null) {
                    removeTask.run();
                }
                if (fixedTask != null) {
                    fixedTask.run();
                }
            }
        }
    }
}
