/*
 * Holds the token-based authorization settings as final fields set once from a map, with a default
 * for each missing key.
 */
package com.dorbefen.locationmanager.config.state;

import static com.dorbefen.locationmanager.config.meta.StateFactory.valueOr;

import java.util.Map;

import org.json.JSONObject;

/** The "authorization" group, written by the Kotlin authorization editor. */
public final class AuthState {
    public final String strategy;
    public final String accessToken;
    public final String refreshToken;
    public final String refreshUrl;
    public final JSONObject refreshPayload;
    public final long expires;

    public AuthState(Map<String, Object> v) {
        strategy = valueOr(v, "strategy", "JWT");
        accessToken = valueOr(v, "accessToken", (String) null);
        refreshToken = valueOr(v, "refreshToken", (String) null);
        refreshUrl = valueOr(v, "refreshUrl", (String) null);
        // Each instance gets its own empty JSONObject when no refresh payload is given.
        refreshPayload = valueOr(v, "refreshPayload", new JSONObject());
        // The L suffix makes the default a long, matching the field.
        expires = valueOr(v, "expires", -1L);
    }
}
