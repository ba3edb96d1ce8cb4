package com.dorbefen.locationmanager.kotlin.events;

import com.dorbefen.locationmanager.util.Util;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This event is fired from [BackgroundGeolocation.onAuthorization]
 */
public final class AuthorizationEvent {

    private final com.dorbefen.locationmanager.event.AuthorizationEvent event;

    public AuthorizationEvent(com.dorbefen.locationmanager.event.AuthorizationEvent event) {
        this.event = event;
    }

    /**
     * The Http response from your server, as a Map, or null if there is none.
     */
    public final Map<String, Object> getResponse() throws JSONException {
        // A null response gives a null map rather than an empty one, so callers must check for
        // null.
        JSONObject jsonResponse = event.getResponse();
        // Util.toMap may throw JSONException, which is passed on to the caller unchanged.
        return (jsonResponse != null) ? Util.toMap(jsonResponse) : null;
    }

    /**
     * The Http response status code from your server.
     */
    public final int getStatusCode() {
        return event.getStatusCode();
    }

    /**
     * Whether the authorization request succeeded.
     */
    public final boolean isSuccess() {
        // Reads isSuccessful() on the wrapped event; getError() carries the message when this is
        // false.
        return event.isSuccessful();
    }

    /**
     * An error message if [success] is false
     */
    public final String getError() {
        return event.getError();
    }

    /**
     * Returns a JSONObject representation of this AuthorizationEvent.
     */
    public final JSONObject toJson() {
        return event.toJson();
    }

    /**
     * Returns a Map representation of this AuthorizationEvent.
     */
    public final Map<String, Object> toMap() {
        return event.toMap();
    }
}
