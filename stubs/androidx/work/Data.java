package androidx.work;

import java.util.LinkedHashMap;
import java.util.Map;

import workutil.WorkHelpers;

/** Stand-in for androidx.work's Data: the key-value input of a work request, with typed reads. */
public class Data {
    public final Map<String, Object> values;

    public Data(Map<String, ?> values) {
        this.values = new LinkedHashMap<>(values);
    }

    /** The int stored under key, or defaultValue when there is none or it is not an int. */
    public int getInt(String key, int defaultValue) {
        Object value = values.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    /** The long stored under key, or defaultValue when there is none or it is not a long. */
    public long getLong(String key, long defaultValue) {
        Object value = values.get(key);
        return value instanceof Long ? (Long) value : defaultValue;
    }

    /** Stand-in for androidx.work's Data.Builder: collects values, then builds a checked Data. */
    public static class Builder {
        public final int kind;
        public final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

        /**
         * The androidx Builder takes no argument, and kind is never read here.
         */
        public Builder(int kind) {
            this.kind = kind;
        }

        /** Puts every value of the map. */
        public Builder putAll(Map<String, ?> values) {
            this.values.putAll(values);
            return this;
        }

        /** The Data of the values put so far; throws if a value has a type Data does not hold. */
        public Data build() {
            Data data = new Data(values);
            WorkHelpers.validate(data);
            return data;
        }
    }
}
