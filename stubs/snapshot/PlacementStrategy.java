package snapshot;

/** Stand-in for MapLibre's snapshot attribution placement: which logo and text form to try. */
public class PlacementStrategy {
    public final int kind;

    public PlacementStrategy(int kind) {
        this.kind = kind;
    }
}
