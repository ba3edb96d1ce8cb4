package com.dorbefen.locationmanager.config.io;

import com.dorbefen.locationmanager.config.meta.FieldIndex;
import com.dorbefen.locationmanager.config.meta.StateFactory;
import com.dorbefen.locationmanager.config.state.ConfigState;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON forms of a configuration: flat ({key: value}), compound ({group: {key: value}}) and their
 * merge, the shape that TSConfig persists and hydrates. With includeAll, null values are written
 * as JSON null; otherwise they are left out.
 */
public final class JsonIO {
    private JsonIO() {}

    /**
     * Keys come in byFlat order at one level. A nested key's state value is written as its own
     * object through toJson.
     */
    public static JSONObject flat(FieldIndex index, ConfigState state, boolean includeAll) {
        JSONObject out = new JSONObject();
        for (FieldIndex.Meta meta : index.byFlat.values()) {
            put(out, meta.key, meta.snapshotGetter.invoke(state), includeAll);
        }
        return out;
    }

    /**
     * Groups follow GROUPS order. A group object is never null, so it is written even without
     * includeAll; if all its values were left out, it is an empty object.
     */
    public static JSONObject compound(FieldIndex index, ConfigState state, boolean includeAll) {
        JSONObject out = new JSONObject();
        for (Map.Entry<String, List<FieldIndex.Meta>> group : index.byGroup.entrySet()) {
            JSONObject values = new JSONObject();
            for (FieldIndex.Meta meta : group.getValue()) {
                put(values, meta.key, meta.snapshotGetter.invoke(state), includeAll);
            }
            put(out, group.getKey(), values, includeAll);
        }
        return out;
    }

    /** A new object with a's keys, then b's (b wins on a shared key). */
    public static JSONObject merge(JSONObject a, JSONObject b) {
        JSONObject out = new JSONObject();
        // Order matters: b is put second, so its value replaces a's on a shared key.
        for (JSONObject source : new JSONObject[] {a, b}) {
            if (source == null) continue;
            for (Iterator<String> it = source.keys(); it.hasNext(); ) {
                String k = it.next();
                // includeAll is true so JSON null entries survive. opt gives JSONObject.NULL for
                // them, and toJson returns that unchanged.
                put(out, k, source.opt(k), true);
            }
        }
        return out;
    }

    /** A config value in JSON form: a nested state becomes an object, lists and maps JSON. */
    public static Object toJson(Object value) {
        if (value == null) return null;
        if (StateFactory.isState(value.getClass())) {
            JSONObject out = new JSONObject();
            for (Map.Entry<String, Object> e : StateFactory.valuesOf(value).entrySet()) {
                // Inside a nested state, null values are always left out, whatever includeAll the
                // caller passed.
                put(out, e.getKey(), e.getValue(), false);
            }
            return out;
        }
        if (value instanceof Collection) {
            JSONArray out = new JSONArray();
            for (Object o : (Collection<?>) value) out.put(toJson(o));
            return out;
        }
        if (value instanceof Map) {
            JSONObject out = new JSONObject();
            // Keys go through String.valueOf, so a null key becomes "null", and two keys with the
            // same text keep the later value.
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) put(out, String.valueOf(e.getKey()), e.getValue(), false);
            return out;
        }
        // Anything else is returned as it is, including a JSONObject or JSONArray, which in
        // org.json are not a Map or Collection.
        return value;
    }

    private static void put(JSONObject out, String key, Object value, boolean includeAll) {
        Object json = toJson(value);
        // toJson gives null only for a null value, so JSON null is written only with includeAll.
        if (json == null && !includeAll) return;
        try {
            out.put(key, json == null ? JSONObject.NULL : json);
        } catch (JSONException e) {
            // a non-finite number has no JSON form; the key is left out
        }
    }
}
