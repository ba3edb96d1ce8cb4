/*
 * Holds an HTTP status, response body and error text. Success requires no error and a 2xx status,
 * e.g. 201 with a null error succeeds, while 200 with an error does not.
 */
package com.dorbefen.locationmanager.event;

import com.dorbefen.locationmanager.util.Util;

import java.util.Map;

import org.json.JSONObject;

/** The outcome of an authorization token refresh. */
public final class AuthorizationEvent {
    public final int status;
    public final JSONObject response;
    public final String error;

    public AuthorizationEvent(int status, JSONObject response, String error) {
        this.status = status;
        this.response = response;
        this.error = error;
    }

    public JSONObject getResponse() {
        return response;
    }

    public int getStatusCode() {
        return status;
    }

    public boolean isSuccessful() {
        return error == null && status >= 200 && status < 300;
    }

    public String getError() {
        return error;
    }

    public JSONObject toJson() {
        return new JSONObject(toMap());
    }

    public Map<String, Object> toMap() {
        // "success" is computed here on each call, not stored.
        return Util.mapOf("success", isSuccessful(), "status", status, "response", response, "error", error);
    }
}
