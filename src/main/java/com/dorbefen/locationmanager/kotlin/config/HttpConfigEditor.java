/*
 * Writes HTTP settings into a caller-supplied Editor through editor.http() without committing.
 * Committing is left to whoever holds the Editor, so several setters can write to the same Editor
 * before it is committed, unlike HttpConfig, which commits on every call. All getters throw
 * UnsupportedOperationException; the ones for headers, method, params and url carry a message
 * naming where to read the value.
 */
package com.dorbefen.locationmanager.kotlin.config;

import com.dorbefen.locationmanager.config.edit.Editor;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

/**
 * Editor for [HttpConfig]. Property getters are unsupported; setters forward to the
 * matching `http().setX()` method on the editor.
 */
public final class HttpConfigEditor {

    /**
     * Held for the object's lifetime; every setter writes to it.
     */
    private final Editor editor;

    public HttpConfigEditor(Editor editor) {
        Intrinsics.checkNotNullParameter(editor, "editor");
        this.editor = editor;
    }

    public boolean getAutoSync() { throw new UnsupportedOperationException(); }
    public void setAutoSync(boolean v) { editor.http().setAutoSync(v); }

    public int getAutoSyncThreshold() { throw new UnsupportedOperationException(); }
    public void setAutoSyncThreshold(int v) { editor.http().setAutoSyncThreshold(v); }

    public boolean getBatchSync() { throw new UnsupportedOperationException(); }
    public void setBatchSync(boolean v) { editor.http().setBatchSync(v); }

    public boolean getDisableAutoSyncOnCellular() { throw new UnsupportedOperationException(); }
    public void setDisableAutoSyncOnCellular(boolean v) { editor.http().setDisableAutoSyncOnCellular(v); }

    public Map<String, Object> getHeaders() {
        throw new UnsupportedOperationException("Use config.http.headers to read");
    }
    public void setHeaders(Map<String, ? extends Object> value) {
        Intrinsics.checkNotNullParameter(value, "value");
        // The caller's map is copied into a JSONObject before being handed on; null is rejected
        // first and nothing is written in that case.
        editor.http().setHeaders(new JSONObject(value));
    }

    public int getMaxBatchSize() { throw new UnsupportedOperationException(); }
    public void setMaxBatchSize(int v) { editor.http().setMaxBatchSize(v); }

    public HttpMethod getMethod() {
        throw new UnsupportedOperationException("Use config.http.method to read");
    }
    public void setMethod(HttpMethod value) {
        Intrinsics.checkNotNullParameter(value, "value");
        // Only the string value is written, e.g. PUT becomes "PUT".
        editor.http().setMethod(value.getValue());
    }

    public Map<String, Object> getParams() {
        throw new UnsupportedOperationException("Use config.http.params to read");
    }
    public void setParams(Map<String, ? extends Object> value) {
        Intrinsics.checkNotNullParameter(value, "value");
        editor.http().setParams(new JSONObject(value));
    }

    public String getRootProperty() { throw new UnsupportedOperationException(); }
    public void setRootProperty(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        editor.http().setRootProperty(value);
    }

    public int getTimeout() { throw new UnsupportedOperationException(); }
    /**
     * Numbers pass through with no range check here, so zero or negative timeouts reach the Editor
     * as given.
     */
    public void setTimeout(int v) { editor.http().setTimeout(v); }

    public String getUrl() {
        throw new UnsupportedOperationException("Use config.http.url to read");
    }
    public void setUrl(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        editor.http().setUrl(value);
    }

}
