package results;

import android.location.Location;

import java.util.Collections;
import java.util.List;

/** Stand-in for MapLibre's LocationEngineResult: the locations of one update. */
public class LocationResults {
    public final List<Location> locations;

    private LocationResults(List<Location> locations) {
        this.locations = locations;
    }

    public static LocationResults fromLocation(Location location) {
        // A null location stays in the list here; MapLibre leaves it out.
        return new LocationResults(Collections.singletonList(location));
    }
}
