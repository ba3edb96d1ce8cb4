package G0;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for androidx.work's Data: the key-value input of a work request, with typed reads. */
public class j {
    public final Map<String, Object> a_4;

    public j(Map<String, ?> values) {
        a_4 = new LinkedHashMap<>(values);
    }

    /** The int stored under key, or defaultValue when there is none or it is not an int. */
    public int b(String key, int defaultValue) {
        Object value = a_4.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    /** The long stored under key, or defaultValue when there is none or it is not a long. */
    public long c(String key, long defaultValue) {
        Object value = a_4.get(key);
        return value instanceof Long ? (Long) value : defaultValue;
    }
}
