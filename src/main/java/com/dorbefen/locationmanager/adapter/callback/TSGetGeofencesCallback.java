/*
 * Delivers the whole list of geofences on success, or an error message on failure.
 */
package com.dorbefen.locationmanager.adapter.callback;

import com.dorbefen.locationmanager.geofence.TSGeofence;

import java.util.List;

public interface TSGetGeofencesCallback {
    void onSuccess(List<TSGeofence> geofences);

    void onFailure(String error);
}
