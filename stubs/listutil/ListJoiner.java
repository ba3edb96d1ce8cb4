package listutil;

/** Stand-in for MapLibre's attribution joiner. */
public final class ListJoiner {
    private ListJoiner() {
    }

    public static String join(String[] parts) {
        return String.join(" ", parts);
    }
}
