/*
 * Holds the HTTP upload settings as final fields set once from a map; a missing key takes the
 * default given beside it.
 */
package com.dorbefen.locationmanager.config.state;

import static com.dorbefen.locationmanager.config.meta.StateFactory.valueOr;

import java.util.Map;

import org.json.JSONObject;

/** The "http" group. */
public final class HttpState {
    public final boolean autoSync;
    public final boolean batchSync;
    public final boolean disableAutoSyncOnCellular;
    public final int autoSyncThreshold;
    /** -1 = no limit. */
    public final int maxBatchSize;
    /** Milliseconds. */
    public final int timeout;
    public final JSONObject headers;
    public final JSONObject params;
    public final String method;
    public final String rootProperty;
    public final String url;

    public HttpState(Map<String, Object> v) {
        autoSync = valueOr(v, "autoSync", true);
        batchSync = valueOr(v, "batchSync", false);
        disableAutoSyncOnCellular = valueOr(v, "disableAutoSyncOnCellular", false);
        autoSyncThreshold = valueOr(v, "autoSyncThreshold", 0);
        maxBatchSize = valueOr(v, "maxBatchSize", -1);
        // 60000 ms is one minute.
        timeout = valueOr(v, "timeout", 60000);
        // Each instance gets its own empty JSONObject for absent headers or params; JSONObject is
        // mutable, so the final field still lets their contents change.
        headers = valueOr(v, "headers", new JSONObject());
        params = valueOr(v, "params", new JSONObject());
        method = valueOr(v, "method", "POST");
        rootProperty = valueOr(v, "rootProperty", "location");
        // An absent url becomes the empty string, not null.
        url = valueOr(v, "url", "");
    }
}
