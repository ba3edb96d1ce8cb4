package com.dorbefen.locationmanager.kotlin.events;

import com.dorbefen.locationmanager.event.PowerSaveModeChangeEvent;

/**
 * Fired when the device enters / leaves a battery saving mode.
 */
public final class PowerSaveChangeEvent {
    private final boolean isPowerSaveMode;

    public PowerSaveChangeEvent(PowerSaveModeChangeEvent event) {
        // The flag is copied at construction, so the wrapper holds a fixed snapshot.
        isPowerSaveMode = event.isPowerSaveMode();
    }

    public final boolean isPowerSaveMode() {
        return isPowerSaveMode;
    }
}
