/*
 * Gets an access token and a refresh token from a tracker server and caches them in
 * SharedPreferences, keyed by the url's host. findOrCreate answers from the cache when it can, and
 * otherwise posts the credentials on the thread pool. In both cases the answer reaches a
 * TokenRequest through the UI handler: code 18 carries a token and code 19 an error string.
 * TokenRequest.onSuccess writes the token to the cache before passing it on, so the next call for
 * that host needs no network. destroyTokenForUrl deletes the host's entry on the thread pool and
 * reports back on the main thread.
 */
package com.dorbefen.locationmanager.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import app.callback.ArgumentRunner;
import app.callback.CallbackRunner;
import app.callback.DeferredTask;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.adapter.callback.TSCallback;
import com.dorbefen.locationmanager.logger.TSLog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/** A tracker server's token, obtained and cached per host. */
public final class TransistorAuthorizationToken {
    /**
     * Called on the main thread, after findOrCreate has returned.
     */
    public interface Callback {
        void onSuccess(TransistorAuthorizationToken token);

        void onFailure(String error);
    }

    private final String accessToken;
    private final String refreshToken;
    /**
     * -1 when the server gave no expiry.
     */
    private final long expires;

    public TransistorAuthorizationToken(String accessToken, String refreshToken, long expires) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expires = expires;
    }

    public String getAccessToken() { return accessToken; }
    public String getRefreshToken() { return refreshToken; }
    public long getExpires() { return expires; }

    /** The token service's path under the server url, beside TransistorToken's locations and refresh paths. */
    public static final String TOKEN_PATH = "/api/token";
    /**
     * Name of the preferences file; each key is a host and each value a token as JSON.
     */
    private static final String PREFS = "TransistorAuthorizationToken";

    /** The token cached for the url's host, else a new one from POST url + TOKEN_PATH {username, password}. */
    public static void findOrCreate(Context context, String username, String password, String url, Callback callback) {
        TokenRequest request = new TokenRequest(context.getApplicationContext(), Uri.parse(url).getHost(), callback);
        String cached = prefs(context).getString(request.host, null);
        if (cached != null) {
            try {
                // Even a cache hit is posted rather than delivered here, so the callback always
                // runs later on the UI handler.
                BackgroundGeolocation.getUiHandler().post(new ArgumentRunner(request, 18, fromJson(new JSONObject(cached))));
                return;
            } catch (JSONException e) {
                // Falls through to a network request; if that succeeds, the cache entry for the
                // host is replaced.
                TSLog.logger.warn(TSLog.warn("Dropping unreadable cached token: " + e.getMessage()));
            }
        }
        BackgroundGeolocation.getThreadPool().execute(() -> {
            Object result;
            try {
                JSONObject body = new JSONObject().put("username", username).put("password", password);
                // Sent with no extra headers and a fixed 60-second timeout.
                HttpResponse r = HttpService.request("POST", url + TOKEN_PATH, new JSONObject(), body.toString(), 60000);
                // A non-2xx answer becomes text such as "HTTP 403: <body>"; a 2xx body without
                // accessToken or refreshToken throws and becomes the exception message.
                result = r.isSuccess() ? fromJson(new JSONObject(r.responseText)) : "HTTP " + r.status + ": " + r.responseText;
            } catch (IOException | JSONException e) {
                result = String.valueOf(e.getMessage());
            }
            // The type of the result picks the code: a String means failure (19), and a token
            // means success (18).
            BackgroundGeolocation.getUiHandler().post(new ArgumentRunner(request, result instanceof String ? 19 : 18, result));
        });
    }

    public static void destroyTokenForUrl(Context context, String url, TSCallback callback) {
        // The blocking removal runs off the main thread.
        BackgroundGeolocation.getThreadPool().execute(new DeferredTask(url, context, callback, 18));
    }

    public static boolean hasTokenForHost(Context context, String host) {
        // Looks only at the cache: no network request and no check of expires.
        return prefs(context).contains(host);
    }

    /** Reports destroyTokenForUrl's success on the main thread (CallbackRunner 3). */
    public static void reportDestroyed(TSCallback callback) {
        callback.onSuccess();
    }

    /** destroyTokenForUrl's worker (DeferredTask 18). */
    public static void destroyToken(String url, Context context, TSCallback callback) {
        // commit writes synchronously, so the entry is gone before success is reported. Every url
        // on the same host shares one entry.
        prefs(context).edit().remove(Uri.parse(url).getHost()).commit();
        BackgroundGeolocation.getUiHandler().post(new CallbackRunner(callback, 3));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static TransistorAuthorizationToken fromJson(JSONObject json) throws JSONException {
        // accessToken and refreshToken are required; expires is optional.
        return new TransistorAuthorizationToken(json.getString("accessToken"), json.getString("refreshToken"), json.optLong("expires", -1L));
    }

    /** A token request in flight: its answer arrives here (ArgumentRunner 18 and 19). */
    public static final class TokenRequest {
        private final Context context;
        private final String host;
        private final Callback callback;

        TokenRequest(Context context, String host, Callback callback) {
            this.context = context;
            this.host = host;
            this.callback = callback;
        }

        /** Caches the token for the host, then hands it on. */
        public void onSuccess(TransistorAuthorizationToken token) {
            try {
                JSONObject json = new JSONObject().put("accessToken", token.accessToken)
                        .put("refreshToken", token.refreshToken).put("expires", token.expires);
                // apply updates the in-memory preferences at once, so hasTokenForHost sees the
                // token before the disk write finishes.
                prefs(context).edit().putString(host, json.toString()).apply();
            } catch (JSONException e) {
                // Turns the checked exception into an unchecked one, so the callback is not
                // called.
                throw new IllegalStateException(e);
            }
            // The cache is written first, so the caller's callback finds the token already stored.
            callback.onSuccess(token);
        }

        public void onFailure(String error) {
            TSLog.logger.error(TSLog.error("Token request failed: " + error));
            callback.onFailure(error);
        }
    }
}
