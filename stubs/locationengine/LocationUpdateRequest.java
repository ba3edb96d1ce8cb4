package locationengine;

/** Stand-in for MapLibre's LocationEngineRequest: how often and how precisely to locate. */
public class LocationUpdateRequest {
    /** Interval in milliseconds. */
    public final long interval;
    /** 0 high accuracy, 1 balanced, 2 low power, 3 no power (passive). */
    public final int priority;
    /** Smallest displacement in metres. */
    public final float displacement;

    public LocationUpdateRequest(long interval, int priority, float displacement) {
        this.interval = interval;
        this.priority = priority;
        this.displacement = displacement;
    }
}
