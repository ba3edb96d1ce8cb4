package checks;

/**
 * Stand-in for Play services' Preconditions.
 */
public final class Preconditions {
    private Preconditions() {
    }

    /**
     * Message first; Play services' checkArgument puts the condition first.
     */
    public static void checkArgument(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void requireNotNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException("null reference");
        }
    }
}
