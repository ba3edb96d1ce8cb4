package F;

/** Stand-in for a string helper of androidx: a prefix followed by a number. */
public final class d_2 {
    private d_2() {
    }

    /** For example e(1, "single-location:") is "single-location:1". */
    public static String e(int number, String prefix) {
        return prefix + number;
    }
}
