package com.dorbefen.locationmanager.config.meta;

import com.dorbefen.locationmanager.config.state.ConfigState;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the immutable group states of config.state. Each state class takes a map of its values
 * (key = field name) and falls back to its own default for a missing key, so the state classes are
 * the spec and this class only reads and rebuilds them by reflection.
 */
public final class StateFactory {
    private StateFactory() {}

    /** The defaults of a group state; the group name is informational. Never null. */
    public static <T> T defaultsOf(Class<T> type, String group) {
        // The empty map makes every field take the fallback written in the state's constructor.
        return create(type, new LinkedHashMap<>());
    }

    /** A new state of the given class from its values. */
    public static <T> T create(Class<T> type, Map<String, Object> values) {
        try {
            // Each state class needs a public constructor taking one Map. A failure inside that
            // constructor, such as a value of the wrong boxed type, is wrapped here too.
            return type.getConstructor(Map.class).newInstance(values);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("not a config state: " + type.getName(), e);
        }
    }

    /** The value under key, or the fallback when it is absent or null (used by the state constructors). */
    @SuppressWarnings("unchecked")
    public static <T> T valueOr(Map<String, ?> values, String key, T fallback) {
        Object value = values.get(key);
        // A null value counts as absent. The cast is unchecked, so a wrong type fails at the field
        // assignment in the state constructor, not here.
        return (value != null) ? (T) value : fallback;
    }

    /** The public instance fields of a state class, in declaration order: its config keys. */
    public static List<Field> fieldsOf(Class<?> type) {
        List<Field> out = new ArrayList<>();
        for (Field f : type.getDeclaredFields()) {
            int m = f.getModifiers();
            // Static, non-public and synthetic fields are not keys, and inherited fields are not
            // read.
            if (Modifier.isPublic(m) && !Modifier.isStatic(m) && !f.isSynthetic()) out.add(f);
        }
        return out;
    }

    /** A state's values by key, nested states included as they are. */
    public static Map<String, Object> valuesOf(Object state) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Field f : fieldsOf(state.getClass())) {
            out.put(f.getName(), read(f, state));
        }
        return out;
    }

    /** True for the classes of config.state that hold a group (or a nested group). */
    public static boolean isState(Class<?> type) {
        // Any class in config.state or a subpackage of it counts, except ConfigState itself.
        return type.getName().startsWith(ConfigState.class.getPackage().getName() + ".")
                && type != ConfigState.class;
    }

    static Object read(Field f, Object target) {
        try {
            // A null target reads as null, so getters over a missing group give null.
            return target == null ? null : f.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
