/*
 * Turns the callback-based token operations of TransistorAuthorizationToken into coroutine calls
 * by suspending until a callback fires. A success callback resumes the caller with its result, and
 * a failure callback resumes it with a RuntimeException. hasToken does not suspend and returns the
 * lookup result directly.
 */
package com.dorbefen.locationmanager.kotlin

import android.content.Context

import com.dorbefen.locationmanager.adapter.callback.TSCallback
import com.dorbefen.locationmanager.http.TransistorAuthorizationToken

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.suspendCancellableCoroutine

object TransistorAuthorizationService {

    /**
     * The same url goes to the lookup and into the returned TransistorToken, so the token's apiUrl
     * and refreshUrl use the base it was issued for.
     */
    suspend fun findOrCreateToken(
        context: Context,
        username: String,
        password: String,
        url: String = TransistorToken.DEFAULT_URL,
    ): TransistorToken = suspendCancellableCoroutine { cont ->
        TransistorAuthorizationToken.findOrCreate(
            context, username, password, url,
            object : TransistorAuthorizationToken.Callback {
                override fun onSuccess(token: TransistorAuthorizationToken) {
                    cont.resume(TransistorToken(token, url))
                }

                override fun onFailure(error: String?) {
                    // A null error message is replaced by a fixed text, so the exception always
                    // has a message.
                    cont.resumeWithException(RuntimeException(error ?: "findOrCreateToken failed"))
                }
            },
        )
    }

    /**
     * This completes with Unit on success and throws on failure, like findOrCreateToken.
     */
    suspend fun destroyToken(context: Context, url: String) =
        suspendCancellableCoroutine<Unit> { cont ->
            TransistorAuthorizationToken.destroyTokenForUrl(
                context, url,
                object : TSCallback {
                    override fun onSuccess() {
                        cont.resume(Unit)
                    }

                    override fun onFailure(error: String?) {
                        cont.resumeWithException(RuntimeException(error ?: "destroyToken failed"))
                    }
                },
            )
        }

    /**
     * This takes a host, not the full base url that the other two functions take.
     */
    fun hasToken(context: Context, host: String): Boolean =
        TransistorAuthorizationToken.hasTokenForHost(context, host)
}
