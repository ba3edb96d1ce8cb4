package workutil;

import androidx.work.Data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Stand-in for androidx.work helpers: Data validation and a one-element list. */
public final class WorkHelpers {
    /** The most bytes that serialized Data may take. */
    public static final int MAX_DATA_BYTES = 10 * 1024;

    private WorkHelpers() {
    }

    /**
     * Checks that every value is of a type Data holds (boolean, byte, int, long, float, double,
     * String, or an array of one of them) and that the serialized data fits MAX_DATA_BYTES.
     * Returns the serialized bytes.
     */
    public static byte[] validate(Data data) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeInt(data.values.size());
            for (Map.Entry<String, Object> entry : data.values.entrySet()) {
                Object value = entry.getValue();
                if (value != null && !isSupported(value.getClass())) {
                    throw new IllegalArgumentException("Key " + entry.getKey() + " has invalid type " + value.getClass());
                }
                out.writeUTF(entry.getKey());
                out.writeObject(value);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (bytes.size() > MAX_DATA_BYTES) {
            throw new IllegalStateException("Data cannot occupy more than " + MAX_DATA_BYTES + " bytes when serialized");
        }
        return bytes.toByteArray();
    }

    private static boolean isSupported(Class<?> type) {
        if (type.isArray()) {
            type = type.getComponentType();
        }
        return type == Boolean.class || type == boolean.class || type == Byte.class || type == byte.class
                || type == Integer.class || type == int.class || type == Long.class || type == long.class
                || type == Float.class || type == float.class || type == Double.class || type == double.class
                || type == String.class;
    }

    /** A list holding only element. */
    public static <T> List<T> listOf(T element) {
        return Collections.singletonList(element);
    }
}
