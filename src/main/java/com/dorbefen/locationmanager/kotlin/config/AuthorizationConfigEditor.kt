package com.dorbefen.locationmanager.kotlin.config

import com.dorbefen.locationmanager.config.edit.Editor
import org.json.JSONObject

/** Write-only editor of the authorization settings; the getters are not supported. */
class AuthorizationConfigEditor(private val editor: Editor) {
    /**
     * Setters only record changes in the editor. They take effect when it is committed, as
     * Config.edit does.
     */
    var strategy: AuthorizationStrategy
        get() = throw UnsupportedOperationException()
        set(value) = editor.auth().setStrategy(value.value)

    /**
     * Sent as a bearer token only while the strategy is JWT.
     */
    var accessToken: String
        get() = throw UnsupportedOperationException()
        set(value) = editor.auth().setAccessToken(value)

    var refreshToken: String
        get() = throw UnsupportedOperationException()
        set(value) = editor.auth().setRefreshToken(value)

    /**
     * HttpService refreshes after a 401 only when this url is non-empty and a refresh token is
     * set.
     */
    var refreshUrl: String
        get() = throw UnsupportedOperationException()
        set(value) = editor.auth().setRefreshUrl(value)

    /** Stored as a JSON object. */
    var refreshPayload: Map<String, String>
        get() = throw UnsupportedOperationException()
        set(value) = editor.auth().setRefreshPayload(JSONObject(value))

    /** Expiry of the access token, as given by the token service. */
    var expires: Long
        get() = throw UnsupportedOperationException()
        set(value) = editor.auth().setExpires(value)
}
