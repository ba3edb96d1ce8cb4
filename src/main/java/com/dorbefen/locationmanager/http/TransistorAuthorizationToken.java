package com.dorbefen.locationmanager.http;

import android.content.Context;

import com.dorbefen.locationmanager.adapter.callback.TSCallback;

/** A tracker server's token, obtained and cached per host. */
public final class TransistorAuthorizationToken {
    public interface Callback {
        void onSuccess(TransistorAuthorizationToken token);

        void onFailure(String error);
    }

    private final String accessToken;
    private final String refreshToken;
    private final long expires;

    public TransistorAuthorizationToken(String accessToken, String refreshToken, long expires) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expires = expires;
    }

    public String getAccessToken() { return accessToken; }
    public String getRefreshToken() { return refreshToken; }
    public long getExpires() { return expires; }

    public static void findOrCreate(Context context, String username, String password, String url, Callback callback) {
        throw new UnsupportedOperationException("not yet: [http]");
    }

    public static void destroyTokenForUrl(Context context, String url, TSCallback callback) {
        throw new UnsupportedOperationException("not yet: [http]");
    }

    public static boolean hasTokenForHost(Context context, String host) {
        throw new UnsupportedOperationException("not yet: [http]");
    }

    /** CallbackRunner 3. */
    public static void a(TSCallback callback) {
        throw new UnsupportedOperationException("not yet: [http]");
    }

    /** destroyTokenForUrl's worker (DeferredTask 18). */
    public static void a(String url, Context context, TSCallback callback) {
        throw new UnsupportedOperationException("not yet: [http]");
    }

    /** A token request in flight: its answer arrives here (CallbackRunner2 18 and 19). */
    public static final class a_2 {
        public void b(TransistorAuthorizationToken token) {
            throw new UnsupportedOperationException("not yet: [http]");
        }

        public void b(String error) {
            throw new UnsupportedOperationException("not yet: [http]");
        }
    }
}
