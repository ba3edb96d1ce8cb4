package com.dorbefen.locationmanager.kotlin.events;

import com.dorbefen.locationmanager.http.HttpResponse;

/**
 * Event fired from [BackgroundGeolocation.onHttp] when an HTTP response is received from your server.
 */
public final class HttpEvent {
    private final HttpResponse response;

    public HttpEvent(HttpResponse response) {
        this.response = response;
    }

    /**
     * HTTP Status Code received.
     */
    public final int getStatusCode() {
        // Reads the public status field directly.
        return response.status;
    }

    /**
     * Whether the HTTP request succeeded.
     */
    public final boolean isSuccess() {
        // Success is decided by HttpResponse, not by this wrapper.
        return response.isSuccess();
    }

    /**
     * HTTP response body received.
     */
    public final String getResponseText() {
        // May be whatever the response holds, including null.
        return response.responseText;
    }
}
