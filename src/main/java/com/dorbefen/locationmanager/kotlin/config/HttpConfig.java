/*
 * Reads and writes the HTTP sync settings held by the shared TSConfig for a context. Every getter
 * looks up TSConfig.getInstance(context) afresh and reads a field of its http() section, so
 * nothing is cached in this object. JSON-backed fields are converted to maps, and the method
 * string is converted to an HttpMethod. Every setter opens its own Editor, writes one value
 * through editor.http() and commits, so each call is a separate commit.
 */
package com.dorbefen.locationmanager.kotlin.config;

import android.content.Context;

import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.config.edit.Editor;
import com.dorbefen.locationmanager.util.Util;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Typed wrapper over [TSConfig] for HTTP configuration.
 * Reads forward to `TSConfig.http()`; each setter opens an editor, applies the change and commits it.
 */
public final class HttpConfig {

    /**
     * The only state held; it is used for the TSConfig lookup on every read and write.
     */
    private final Context context;

    public HttpConfig(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    /**
     * Runs block against a new Editor and commits after it returns; if block throws, the commit is
     * skipped.
     */
    private void edit(Function1<? super Editor, Unit> block) {
        Editor editor = this.getTsConfig().edit();
        Intrinsics.checkNotNull(editor);
        block.invoke(editor);
        editor.commit();
    }

    /**
     * Looked up on each call rather than stored, so reads see whatever TSConfig.getInstance
     * returns at that moment.
     */
    private TSConfig getTsConfig() {
        return TSConfig.getInstance(this.context);
    }

    public boolean getAutoSync() {
        return this.getTsConfig().http().autoSync;
    }

    public int getAutoSyncThreshold() {
        return this.getTsConfig().http().autoSyncThreshold;
    }

    public boolean getBatchSync() {
        return this.getTsConfig().http().batchSync;
    }

    public boolean getDisableAutoSyncOnCellular() {
        return this.getTsConfig().http().disableAutoSyncOnCellular;
    }

    public Map<String, Object> getHeaders() throws JSONException {
        // The stored JSON headers are converted to a Map on each read; the declared JSONException
        // is passed on to the caller, and a null result from toMap throws on the next line.
        Map<String, Object> map = Util.toMap(this.getTsConfig().http().headers);
        Intrinsics.checkNotNullExpressionValue(map, "toMap(...)");
        return map;
    }

    public int getMaxBatchSize() {
        return this.getTsConfig().http().maxBatchSize;
    }

    public HttpMethod getMethod() {
        HttpMethod.Companion companion = HttpMethod.Companion;
        String method = this.getTsConfig().http().method;
        Intrinsics.checkNotNullExpressionValue(method, "method");
        // Unknown stored strings fall back to POST: a stored "GET" matches no entry in fromValue
        // and reads back as POST, as does "put" because the match is case-sensitive.
        return companion.fromValue(method);
    }

    public Map<String, Object> getParams() throws JSONException {
        Map<String, Object> map = Util.toMap(this.getTsConfig().http().params);
        Intrinsics.checkNotNullExpressionValue(map, "toMap(...)");
        return map;
    }

    public String getRootProperty() {
        String rootProperty = this.getTsConfig().http().rootProperty;
        // Throws if the stored root property is null instead of returning null.
        Intrinsics.checkNotNullExpressionValue(rootProperty, "rootProperty");
        return rootProperty;
    }

    public int getTimeout() {
        return this.getTsConfig().http().timeout;
    }

    public String getUrl() {
        String url = this.getTsConfig().http().url;
        Intrinsics.checkNotNullExpressionValue(url, "url");
        return url;
    }

    public void setAutoSync(boolean value) {
        // Each setter checks that the editor is non-null, applies one change and commits
        // immediately; setting autoSync and then batchSync therefore causes two commits.
        Editor editor = this.getTsConfig().edit();
        Intrinsics.checkNotNull(editor);
        editor.http().setAutoSync(value);
        editor.commit();
    }

    public void setAutoSyncThreshold(int value) {
        Editor editor = this.getTsConfig().edit();
        Intrinsics.checkNotNull(editor);
        editor.http().setAutoSyncThreshold(value);
        editor.commit();
    }

    public void setBatchSync(boolean value) {
        Editor editor = this.getTsConfig().edit();
        Intrinsics.checkNotNull(editor);
        editor.http().setBatchSync(value);
        editor.commit();
    }

    public void setDisableAutoSyncOnCellular(boolean value) {
        Editor editor = this.getTsConfig().edit();
        Intrinsics.checkNotNull(editor);
        editor.http().setDisableAutoSyncOnCellular(value);
        editor.commit();
    }

    public void setHeaders(Map<String, ? extends Object> value) {
        Intrinsics.checkNotNullParameter(value, "value");
        Editor editor = this.getTsConfig().edit();
        Intrinsics.checkNotNull(editor);
        // The map's entries are copied into a new JSONObject, e.g. a map of "a" to 1 becomes the
        // JSON object {"a":1}; later changes to the caller's map are not seen.
        editor.http().setHeaders(new JSONObject(value));
        editor.commit();
    }

    public void setMaxBatchSize(int value) {
        Editor editor = this.getTsConfig().edit();
        Intrinsics.checkNotNull(editor);
        editor.http().setMaxBatchSize(value);
        editor.commit();
    }

    public void setMethod(HttpMethod value) {
        Intrinsics.checkNotNullParameter(value, "value");
        Editor editor = this.getTsConfig().edit();
        Intrinsics.checkNotNull(editor);
        // Stores the enum's string, so PATCH is written as "PATCH" and getMethod maps it back to
        // PATCH.
        editor.http().setMethod(value.getValue());
        editor.commit();
    }

    public void setParams(Map<String, ? extends Object> value) {
        Intrinsics.checkNotNullParameter(value, "value");
        Editor editor = this.getTsConfig().edit();
        Intrinsics.checkNotNull(editor);
        editor.http().setParams(new JSONObject(value));
        editor.commit();
    }

    public void setRootProperty(String value) {
        // Null is rejected before an editor is opened, so nothing is committed for a null
        // argument.
        Intrinsics.checkNotNullParameter(value, "value");
        Editor editor = this.getTsConfig().edit();
        Intrinsics.checkNotNull(editor);
        editor.http().setRootProperty(value);
        editor.commit();
    }

    public void setTimeout(int value) {
        Editor editor = this.getTsConfig().edit();
        Intrinsics.checkNotNull(editor);
        editor.http().setTimeout(value);
        editor.commit();
    }

    public void setUrl(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        Editor editor = this.getTsConfig().edit();
        Intrinsics.checkNotNull(editor);
        editor.http().setUrl(value);
        editor.commit();
    }
}
