package text;

/** Stand-in for a string helper of androidx: a prefix followed by a number. */
public final class NumberedName {
    private NumberedName() {
    }

    /** For example of(1, "single-location:") is "single-location:1". */
    public static String of(int number, String prefix) {
        return prefix + number;
    }
}
