package com.dorbefen.locationmanager.config.util;

import com.dorbefen.locationmanager.config.io.JsonIO;
import com.dorbefen.locationmanager.config.meta.FieldIndex;
import com.dorbefen.locationmanager.config.state.ConfigState;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** The keys whose values differ between two configurations (a nested group counts as one key). */
public final class DiffUtil {
    private DiffUtil() {}

    public static List<String> diff(FieldIndex index, ConfigState prev, ConfigState next) {
        List<String> changed = new ArrayList<>();
        // When both are the same instance, or both are null, nothing has changed.
        if (prev == next) return changed;
        for (FieldIndex.Meta meta : index.byFlat.values()) {
            // A null side reads as null for every key, so against a null configuration every key
            // whose value isn't JSON null is reported.
            Object a = (prev == null) ? null : meta.snapshotGetter.invoke(prev);
            Object b = (next == null) ? null : meta.snapshotGetter.invoke(next);
            // Compared in JSON form, so equal lists, maps, JSON objects and nested groups match.
            if (!Objects.equals(String.valueOf(JsonIO.toJson(a)), String.valueOf(JsonIO.toJson(b)))) {
                // Keys are listed in byFlat's iteration order.
                changed.add(meta.key);
            }
        }
        return changed;
    }
}
