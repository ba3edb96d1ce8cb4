package com.dorbefen.locationmanager.util;

import android.app.PendingIntent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Util {
    private Util() {}

    /** Converts a JSONObject to a Map, nested objects and arrays included; JSON null becomes null. */
    public static Map<String, Object> toMap(JSONObject json) throws JSONException {
        // LinkedHashMap keeps the order in which the JSONObject's keys iterate.
        Map<String, Object> map = new LinkedHashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, fromJson(json.get(key)));
        }
        return map;
    }

    private static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject) return toMap((JSONObject) value);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) list.add(fromJson(array.get(i)));
            return list;
        }
        // JSONObject.NULL is a sentinel object, not Java null, so it is mapped to null here. All
        // other scalars pass through unchanged.
        return value == JSONObject.NULL ? null : value;
    }

    /** Keys and values in turn, in order. */
    public static Map<String, Object> mapOf(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // An odd count throws ArrayIndexOutOfBoundsException on the last key, and a non-String
            // key throws ClassCastException. A repeated key keeps its first position with the last
            // value.
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** The given flags plus FLAG_MUTABLE, which a PendingIntent that the system fills in (location results) needs. */
    public static int getPendingIntentFlags(int flags) {
        return flags | PendingIntent.FLAG_MUTABLE;
    }
}
