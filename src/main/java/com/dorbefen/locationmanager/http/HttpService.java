/*
 * Uploads stored location records to the configured server and deletes them once the server
 * accepts them. flush checks the sync settings and claims the syncing flag so that only one flush
 * runs at a time. It then loops, fetching a batch and running postBatch on the same thread.
 * postBatch wraps the records in a copy of http.params, sends them with request, and after a 401
 * tries refreshToken once before sending again. Any failure ends the loop through lastSuccess, and
 * each answer is posted to the UI handler, where onResponse logs it and emits an "http" event.
 */
package com.dorbefen.locationmanager.http;

import android.content.Context;

import app.callback.ArgumentRunner;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.adapter.callback.TSAuthorizationCallback;
import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.config.edit.Editor;
import com.dorbefen.locationmanager.config.state.AuthState;
import com.dorbefen.locationmanager.config.state.HttpState;
import com.dorbefen.locationmanager.data.DataStore;
import com.dorbefen.locationmanager.event.AuthorizationEvent;
import com.dorbefen.locationmanager.event.EventManager;
import com.dorbefen.locationmanager.logger.TSLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/** Posts stored locations to http.url. */
public final class HttpService {
    /**
     * Written only inside the synchronized getInstance.
     */
    private static volatile HttpService instance;

    public final Context context;
    /**
     * Set by compareAndSet at the start of a flush and cleared in its finally block.
     */
    private final AtomicBoolean syncing = new AtomicBoolean(false);
    /** Whether the last batch was accepted (read and written by the syncing thread only). */
    private boolean lastSuccess;

    private HttpService(Context context) {
        this.context = context;
    }

    public static synchronized HttpService getInstance(Context context) {
        // Later calls reuse the first instance and ignore their context.
        if (instance == null) instance = new HttpService(context.getApplicationContext());
        return instance;
    }

    /**
     * With http.url set, autoSync on and at least autoSyncThreshold records stored, posts the records
     * batch by batch (on the calling I/O thread) until none is left or the server refuses one.
     */
    public void flush() {
        HttpState http = TSConfig.getInstance(context).http();
        DataStore store = DataStore.getInstance(context);
        // With autoSyncThreshold 5 and 3 records stored, this returns without sending anything.
        if (http.url.isEmpty() || !http.autoSync || store.count() < http.autoSyncThreshold) return;
        // A second caller returns at once instead of waiting for the running flush.
        if (!syncing.compareAndSet(false, true)) return;
        try {
            // Starts true so the loop runs once; each postBatch call overwrites it.
            lastSuccess = true;
            while (lastSuccess) {
                // In single mode one record is fetched, which matches postBatch sending only
                // records.get(0).
                ArrayList<DataStore.Record> batch = store.fetch(http.batchSync ? http.maxBatchSize : 1);
                if (batch.isEmpty()) break;
                // run() is called directly, so postBatch has set lastSuccess before the loop
                // condition is checked again.
                new ArgumentRunner(this, 16, batch).run();
            }
        } finally {
            // Clears the flag even when fetch or postBatch throws, so a later flush can run.
            syncing.set(false);
        }
    }

    /** Posts one batch of records (ArgumentRunner 16). */
    public void postBatch(ArrayList records) {
        TSConfig config = TSConfig.getInstance(context);
        HttpState http = config.http();
        HttpResponse response;
        try {
            // Parsing the string form gives a fresh object, so adding the root property leaves the
            // config's params unchanged.
            JSONObject body = new JSONObject(http.params.toString());
            if (http.batchSync) {
                JSONArray array = new JSONArray();
                // Each record's stored text is parsed back into JSON, so the array holds objects
                // rather than quoted strings.
                for (Object record : records) array.put(new JSONTokener(((DataStore.Record) record).data).nextValue());
                body.put(http.rootProperty, array);
            } else {
                body.put(http.rootProperty, new JSONTokener(((DataStore.Record) records.get(0)).data).nextValue());
            }
            response = request(http.method, http.url, headers(config), body.toString(), http.timeout);
            // Only one retry, and only after refreshToken reports a new token.
            if (response.status == 401 && refreshToken(config)) {
                // headers is called again so the retry carries the token the refresh just stored.
                response = request(http.method, http.url, headers(config), body.toString(), http.timeout);
            }
        } catch (IOException | JSONException e) {
            TSLog.logger.error(TSLog.error("HTTP sync failed: " + e.getMessage()));
            // Status 0 fails isSuccess, so the records are kept and the flush loop stops.
            response = new HttpResponse(0, String.valueOf(e.getMessage()));
        }
        lastSuccess = response.isSuccess();
        // On failure the records stay in the store for a later flush.
        if (lastSuccess) DataStore.getInstance(context).destroy(records);
        // The records are deleted before listeners on the main thread hear about the answer.
        BackgroundGeolocation.getUiHandler().post(new ArgumentRunner(this, 17, response));
    }

    /** Handles the server's answer (ArgumentRunner 17). */
    public void onResponse(HttpResponse response) {
        TSLog.logger.info(TSLog.info("HTTP response " + response.status));
        EventManager.getInstance(context).emit("http", response);
    }

    /** Removes an authorization listener (ListenerCloser 15). */
    public static void removeListener(EventManager em, TSAuthorizationCallback listener) {
        em.removeListener("authorization", listener);
    }

    /** http.headers, plus the bearer token when JWT authorization is configured. */
    private static JSONObject headers(TSConfig config) throws JSONException {
        JSONObject headers = new JSONObject(config.http().headers.toString());
        AuthState auth = config.auth();
        // The strategy is compared case-insensitively, and an empty token adds no header.
        if ("JWT".equalsIgnoreCase(auth.strategy) && auth.accessToken != null && !auth.accessToken.isEmpty()) {
            headers.put("Authorization", "Bearer " + auth.accessToken);
        }
        return headers;
    }

    /**
     * After a 401: asks authorization.refreshUrl for a new token with refreshPayload ("{refreshToken}"
     * filled in), stores it and tells the "authorization" listeners. True when a new token was stored.
     */
    private boolean refreshToken(TSConfig config) {
        AuthState auth = config.auth();
        // Without a refresh url or refresh token the 401 response stands as it is.
        if (auth.refreshUrl == null || auth.refreshUrl.isEmpty() || auth.refreshToken == null) return false;
        AuthorizationEvent event;
        try {
            JSONObject payload = new JSONObject();
            for (Iterator<String> keys = auth.refreshPayload.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Each value is read as a string; for example {"token": "{refreshToken}"} with
                // refresh token abc becomes {"token": "abc"}.
                payload.put(key, auth.refreshPayload.optString(key).replace("{refreshToken}", auth.refreshToken));
            }
            // Always sent as POST with no extra headers, whatever http.method is.
            HttpResponse r = request("POST", auth.refreshUrl, new JSONObject(), payload.toString(), config.http().timeout);
            if (r.isSuccess()) {
                JSONObject json = new JSONObject(r.responseText);
                Editor editor = config.edit();
                // A missing accessToken throws JSONException, so nothing is committed and the
                // attempt counts as failed with status 0.
                editor.auth().setAccessToken(json.getString("accessToken"));
                // Keeps the old refresh token when the answer omits it; expires falls back to -1.
                editor.auth().setRefreshToken(json.optString("refreshToken", auth.refreshToken));
                editor.auth().setExpires(json.optLong("expires", -1L));
                editor.commit();
                event = new AuthorizationEvent(r.status, json, null);
            } else {
                event = new AuthorizationEvent(r.status, null, r.responseText);
            }
        } catch (IOException | JSONException e) {
            event = new AuthorizationEvent(0, null, String.valueOf(e.getMessage()));
        }
        TSLog.logger.info(TSLog.info("Authorization refresh: " + event.status));
        // Emitted on every attempt, failures included; its success decides whether postBatch
        // retries.
        EventManager.getInstance(context).emit("authorization", event);
        return event.isSuccessful();
    }

    /** Sends a JSON body and reads the answer, whatever its status. */
    public static HttpResponse request(String method, String url, JSONObject headers, String body, int timeoutMs) throws IOException {
        // Opens a connection, writes the body, reads the status, then reads the matching body
        // stream.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setRequestMethod(method);
            c.setConnectTimeout(timeoutMs);
            c.setReadTimeout(timeoutMs);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            // These are applied after Content-Type, so a configured Content-Type header replaces
            // the default.
            for (Iterator<String> keys = headers.keys(); keys.hasNext(); ) {
                String key = keys.next();
                c.setRequestProperty(key, headers.optString(key));
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = c.getResponseCode();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            // Statuses of 400 and above are read from the error stream, which may be null; the
            // null check below then leaves the text empty.
            try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; in != null && (n = in.read(buffer)) > 0; ) text.write(buffer, 0, n);
            }
            // The body is decoded as UTF-8 whatever charset the server declares.
            return new HttpResponse(status, text.toString("UTF-8"));
        } finally {
            // Runs on success and on exceptions alike, so the connection is released either way.
            c.disconnect();
        }
    }
}
