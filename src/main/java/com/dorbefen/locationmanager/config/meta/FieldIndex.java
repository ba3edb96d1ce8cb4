package com.dorbefen.locationmanager.config.meta;

import com.dorbefen.locationmanager.config.edit.Editor;
import com.dorbefen.locationmanager.config.state.ConfigState;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The config keys, read from the fields of the group states. byGroup lists each group's keys
 * under its JSON name; byFlat holds the same keys by name (key names are unique across groups).
 * A nested group (geolocation.filter, app.notification) is one key whose value is a JSON object;
 * its own keys are the Meta's children.
 */
public final class FieldIndex {

    /** JSON group name → ConfigState field. */
    public static final Map<String, String> GROUPS = new LinkedHashMap<>();
    static {
        // Insertion order here sets the order of byGroup and of compound output. Each value must
        // name a public field of ConfigState, or build fails.
        GROUPS.put("geolocation", "geo");
        GROUPS.put("app", "app");
        GROUPS.put("http", "http");
        GROUPS.put("logger", "logger");
        GROUPS.put("authorization", "auth");
        GROUPS.put("activity", "activity");
        GROUPS.put("persistence", "persistence");
    }

    /** Reads a key's current value from a whole configuration. */
    public interface Getter {
        Object invoke(ConfigState state);
    }

    public static final class Meta {
        public final String key;
        /** The top-level group ("geolocation", ...). */
        public final String group;
        /** Where the editor stages the value: the group, or "group.nested" for a nested key. */
        public final String path;
        public final boolean isNested;
        public final Class<?> type;
        /** The keys of a nested group; empty otherwise. */
        public final List<Meta> children;
        public final Getter snapshotGetter;

        /**
         * Children are built recursively with this Meta's getter as their owner, so a child's
         * getter reads the nested state first. Example: notification's children get the path
         * "app.notification".
         */
        Meta(String key, String group, String path, Field field, Getter owner) {
            this.key = key;
            this.group = group;
            this.path = path;
            this.type = field.getType();
            this.isNested = StateFactory.isState(type);
            // read returns null for a null owner, so a missing group or nested state reads as null
            // instead of throwing.
            this.snapshotGetter = state -> StateFactory.read(field, owner.invoke(state));
            List<Meta> nested = new ArrayList<>();
            if (isNested) {
                for (Field child : StateFactory.fieldsOf(type)) {
                    nested.add(new Meta(child.getName(), group, path + "." + key, child, snapshotGetter));
                }
            }
            this.children = Collections.unmodifiableList(nested);
        }
    }

    public final Map<String, List<Meta>> byGroup = new LinkedHashMap<>();
    public final Map<String, Meta> byFlat = new LinkedHashMap<>();

    public static FieldIndex build() {
        FieldIndex index = new FieldIndex();
        for (Map.Entry<String, String> g : GROUPS.entrySet()) {
            Field groupField;
            try {
                groupField = ConfigState.class.getField(g.getValue());
            } catch (NoSuchFieldException e) {
                // A GROUPS entry without a matching public ConfigState field is surfaced here, at
                // build.
                throw new IllegalStateException(e);
            }
            Getter owner = state -> StateFactory.read(groupField, state);
            List<Meta> metas = new ArrayList<>();
            for (Field f : StateFactory.fieldsOf(groupField.getType())) {
                Meta meta = new Meta(f.getName(), g.getKey(), g.getKey(), f, owner);
                metas.add(meta);
                // Only top-level keys go into byFlat; nested ones are reached through their
                // parent's children. A key name repeated in a later group would replace the
                // earlier one here, while byGroup keeps both.
                index.byFlat.put(meta.key, meta);
            }
            index.byGroup.put(g.getKey(), Collections.unmodifiableList(metas));
        }
        return index;
    }

    /**
     * Stages a coerced value on the editor. For a nested key the value is a JSON object whose
     * known keys are coerced and staged one by one; unknown keys are skipped.
     */
    public void setOnEditor(Editor editor, Meta meta, Object value) {
        if (!meta.isNested) {
            // Non-nested values are staged as given, so callers coerce them first.
            editor.stage(meta.path, meta.key, value);
            return;
        }
        // A value that is not a JSON object stages nothing for a nested key.
        if (!(value instanceof JSONObject)) return;
        JSONObject json = (JSONObject) value;
        for (Meta child : meta.children) {
            if (!json.has(child.key)) continue;
            Object coerced = SpecIndex.coerce(child, json.opt(child.key));
            // An unconvertible value falls back to the key's default. When that default is also
            // null, the key is left unstaged.
            if (coerced == null) coerced = SpecIndex.defaultFor(child);
            if (coerced != null) setOnEditor(editor, child, coerced);
        }
    }
}
