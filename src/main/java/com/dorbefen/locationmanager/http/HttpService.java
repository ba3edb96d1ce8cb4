package com.dorbefen.locationmanager.http;

import com.dorbefen.locationmanager.adapter.callback.TSAuthorizationCallback;
import com.dorbefen.locationmanager.event.EventManager;

import java.util.ArrayList;

/** Posts stored locations to http.url. */
public final class HttpService {
    /** Posts one batch of records (CallbackRunner2 16). */
    public void a(ArrayList records) {
        throw new UnsupportedOperationException("not yet: [http]");
    }

    /** Handles the server's answer (CallbackRunner2 17). */
    public void b(HttpResponse response) {
        throw new UnsupportedOperationException("not yet: [http]");
    }

    /** Removes an authorization listener (ListenerCloser 15). */
    public static void a(EventManager em, TSAuthorizationCallback listener) {
        em.removeListener("authorization", listener);
    }
}
