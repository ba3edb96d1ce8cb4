package checks;

/**
 * Stand-in for Play services' checks of request values.
 */
public final class RequestValueChecks {
    private RequestValueChecks() {
    }

    /** A priority: 100 high accuracy, 102 balanced, 104 low power, 105 passive. */
    public static void checkPriority(int priority) {
        if (priority != 100 && priority != 102 && priority != 104 && priority != 105) {
            throw new IllegalArgumentException("priority " + priority + " is not one of 100, 102, 104, 105");
        }
    }

    /** A granularity: 0 permission level, 1 coarse, 2 fine. */
    public static void checkGranularity(int granularity) {
        if (granularity < 0 || granularity > 2) {
            throw new IllegalArgumentException("granularity " + granularity + " is not one of 0, 1, 2");
        }
    }
}
