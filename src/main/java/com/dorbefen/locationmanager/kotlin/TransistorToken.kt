/*
 * Holds an access token, refresh token and expiry together with the base URL the token belongs to.
 * The secondary constructor copies these from a TransistorAuthorizationToken, and toDictionary
 * exports the same four fields as a map.
 */
package com.dorbefen.locationmanager.kotlin

import com.dorbefen.locationmanager.http.TransistorAuthorizationToken

data class TransistorToken(
    val accessToken: String,
    val refreshToken: String,
    val expires: Long,
    val url: String,
) {
    constructor(token: TransistorAuthorizationToken, url: String) : this(
        accessToken = token.getAccessToken(),
        refreshToken = token.getRefreshToken(),
        expires = token.getExpires(),
        url = url,
    )

    val apiUrl: String get() = "$url$LOCATIONS_PATH"

    val refreshUrl: String get() = "$url$REFRESH_TOKEN_PATH"

    fun toDictionary(): Map<String, Any> = mapOf(
        "accessToken" to accessToken,
        "refreshToken" to refreshToken,
        "expires" to expires,
        "url" to url,
    )

    companion object {
        const val DEFAULT_URL = "https://tracker.example"
        const val LOCATIONS_PATH = "/api/locations"
        const val REFRESH_TOKEN_PATH = "/api/refresh_token"
        // "{refreshToken}" is kept here as literal text and is not filled in anywhere in this
        // class.
        internal val REFRESH_PAYLOAD: Map<String, String> = mapOf("refresh_token" to "{refreshToken}")
    }
}
