/*
 * Receives whether power-save mode is on, passed as a boxed Boolean.
 */
package com.dorbefen.locationmanager.adapter.callback;

public interface TSPowerSaveChangeCallback {
    void onPowerSaveChange(Boolean isPowerSaveMode);
}
