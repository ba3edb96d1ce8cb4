package com.dorbefen.locationmanager.adapter.callback;

import com.dorbefen.locationmanager.http.HttpResponse;

import com.dorbefen.locationmanager.event.EventManager;

/** Listener of one library event; also an EventManager listener, so it can be registered and removed as one. */
public interface TSHttpResponseCallback extends EventManager.EventListener<HttpResponse> {
    void onHttpResponse(HttpResponse event);

    /**
     * Each HttpResponse emitted as "http" reaches onHttpResponse through this bridge.
     */
    @Override
    default void onEvent(HttpResponse event) {
        onHttpResponse(event);
    }
}
