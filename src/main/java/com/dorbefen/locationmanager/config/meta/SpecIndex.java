/*
 * Turns raw values, mostly from JSON, into the Java type of a config key and supplies each key's
 * default. coerce switches on the key's field type and returns null whenever a value cannot
 * convert. defaultFor reads the key from one all-defaults ConfigState, built on first use and kept
 * in a static field. FieldIndex.setOnEditor chains the two, falling back to defaultFor when coerce
 * gives null. An instance only holds a FieldIndex, because both conversions are static and need
 * only a Meta.
 */
package com.dorbefen.locationmanager.config.meta;

import com.dorbefen.locationmanager.config.state.ActivityState;
import com.dorbefen.locationmanager.config.state.AppState;
import com.dorbefen.locationmanager.config.state.AuthState;
import com.dorbefen.locationmanager.config.state.ConfigState;
import com.dorbefen.locationmanager.config.state.GeoState;
import com.dorbefen.locationmanager.config.state.HttpState;
import com.dorbefen.locationmanager.config.state.LoggerState;
import com.dorbefen.locationmanager.config.state.PersistenceState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** Types and defaults of the config keys: converts raw (JSON) values to a key's field type. */
public final class SpecIndex {
    public final FieldIndex fieldIndex;

    /**
     * volatile lets other threads see the built instance. Two threads arriving first may each
     * build one, and the last write wins, with both holding only defaults.
     */
    private static volatile ConfigState defaults;

    private SpecIndex(FieldIndex fieldIndex) {
        this.fieldIndex = fieldIndex;
    }

    public static SpecIndex build(FieldIndex fieldIndex) {
        return new SpecIndex(fieldIndex);
    }

    /** The default of a key; null for a nested group, which is never replaced whole. */
    public static Object defaultFor(FieldIndex.Meta meta) {
        // A null here makes FieldIndex.setOnEditor skip the key when coerce also gave null.
        if (meta.isNested) return null;
        ConfigState d = defaults;
        if (d == null) {
            defaults = d = new ConfigState(
                    StateFactory.defaultsOf(HttpState.class, "http"),
                    StateFactory.defaultsOf(GeoState.class, "geolocation"),
                    StateFactory.defaultsOf(ActivityState.class, "activity"),
                    StateFactory.defaultsOf(PersistenceState.class, "persistence"),
                    StateFactory.defaultsOf(AppState.class, "app"),
                    StateFactory.defaultsOf(LoggerState.class, "logger"),
                    StateFactory.defaultsOf(AuthState.class, "authorization"));
        }
        // The getter reads the group field and then the key, following the owner chain for a
        // nested child.
        return meta.snapshotGetter.invoke(d);
    }

    /**
     * The raw value as the key's type (numbers from numbers or numeric strings, booleans from
     * booleans or "true"/"false", lists and string maps from JSON), or null if it cannot convert.
     */
    public static Object coerce(FieldIndex.Meta meta, Object raw) {
        // Both Java null and JSON null give null, so the caller falls back to the default.
        if (raw == null || raw == JSONObject.NULL) return null;
        Class<?> t = meta.type;
        if (t == boolean.class) {
            if (raw instanceof Boolean) return raw;
            // Only the exact lowercase strings are accepted, so "TRUE" or "1" gives null.
            if ("true".equals(raw) || "false".equals(raw)) return Boolean.valueOf((String) raw);
            return null;
        }
        if (t == String.class) {
            // Numbers and booleans become text (5 becomes "5", true becomes "true"), while a
            // JSONObject or JSONArray gives null.
            return (raw instanceof String || raw instanceof Number || raw instanceof Boolean) ? String.valueOf(raw) : null;
        }
        if (t == int.class || t == long.class || t == float.class || t == double.class) {
            Number n;
            try {
                // Strings are trimmed and parsed as double, so " 12.7 " gives 12.7 and "1e3" gives
                // 1000.0, while "abc" gives null.
                n = (raw instanceof Number) ? (Number) raw : (raw instanceof String) ? Double.valueOf(((String) raw).trim()) : null;
            } catch (NumberFormatException e) {
                return null;
            }
            if (n == null) return null;
            // The narrowing truncates toward zero (12.7 becomes 12), a double beyond the int range
            // saturates at the bound, and a Long beyond the int range wraps.
            if (t == int.class) return n.intValue();
            if (t == long.class) return n.longValue();
            if (t == float.class) return n.floatValue();
            return n.doubleValue();
        }
        if (t == JSONObject.class) {
            if (raw instanceof JSONObject) return raw;
            // A Map becomes a new JSONObject, and any other type gives null.
            return (raw instanceof Map) ? new JSONObject((Map<?, ?>) raw) : null;
        }
        if (t == List.class) {
            List<String> out = new ArrayList<>();
            if (raw instanceof JSONArray) {
                JSONArray a = (JSONArray) raw;
                // Each element becomes its string form, so a JSON null element becomes "null" and
                // a nested object becomes its JSON text.
                for (int i = 0; i < a.length(); i++) out.add(String.valueOf(a.opt(i)));
            } else if (raw instanceof Collection) {
                for (Object o : (Collection<?>) raw) out.add(String.valueOf(o));
            } else {
                return null;
            }
            return out;
        }
        if (t == Map.class) {
            Map<String, String> out = new LinkedHashMap<>();
            if (raw instanceof JSONObject) {
                JSONObject o = (JSONObject) raw;
                for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                    String k = it.next();
                    // Values are stringified the same way, so the map's values are always strings.
                    out.put(k, String.valueOf(o.opt(k)));
                }
            } else if (raw instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) raw).entrySet()) out.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            } else {
                return null;
            }
            return out;
        }
        // Any other field type, such as a nested state, cannot convert and gives null.
        return null;
    }
}
