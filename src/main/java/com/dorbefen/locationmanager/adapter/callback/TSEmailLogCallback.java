/*
 * Callback interface with a success method and a failure message.
 */
package com.dorbefen.locationmanager.adapter.callback;

public interface TSEmailLogCallback {
    void onSuccess();

    void onFailure(String error);
}
