package com.dorbefen.locationmanager.adapter.callback;

/** Outcome of an asynchronous operation. */
public interface TSCallback {
    /**
     * Called when the operation succeeds; onFailure carries a message instead.
     */
    void onSuccess();

    void onFailure(String error);
}
