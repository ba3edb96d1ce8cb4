/*
 * Delivers the log as one string on success, or an error message on failure.
 */
package com.dorbefen.locationmanager.adapter.callback;

public interface TSGetLogCallback {
    void onSuccess(String log);

    void onFailure(String error);
}
