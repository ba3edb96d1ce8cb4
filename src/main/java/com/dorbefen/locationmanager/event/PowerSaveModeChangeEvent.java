/*
 * Reports whether the device's power-save mode is on.
 */
package com.dorbefen.locationmanager.event;

public final class PowerSaveModeChangeEvent {
    public final boolean isPowerSaveMode;

    public PowerSaveModeChangeEvent(Boolean isPowerSaveMode) {
        // A null Boolean is read as false instead of throwing on unboxing.
        this.isPowerSaveMode = isPowerSaveMode != null && isPowerSaveMode;
    }

    public boolean isPowerSaveMode() {
        return isPowerSaveMode;
    }
}
