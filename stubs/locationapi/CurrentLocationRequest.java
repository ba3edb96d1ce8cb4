package locationapi;

import android.os.WorkSource;

/**
 * Stand-in for Play services' CurrentLocationRequest: a cached fix up to maxUpdateAgeMillis old
 * will do, else the first new fix within durationMillis.
 */
public final class CurrentLocationRequest {
    public final long maxUpdateAgeMillis;
    public final int granularity;
    public final int priority;
    public final long durationMillis;

    /**
     * Ignores its last four arguments, unlike Play services.
     */
    public CurrentLocationRequest(long maxUpdateAgeMillis, int granularity, int priority, long durationMillis,
            boolean bypass, int throttleBehavior, WorkSource workSource, Object impersonation) {
        this.maxUpdateAgeMillis = maxUpdateAgeMillis;
        this.granularity = granularity;
        this.priority = priority;
        this.durationMillis = durationMillis;
    }
}
