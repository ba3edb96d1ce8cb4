package locationapi;

/** Stand-in for the listener registration that a location-updates request hands to the location service. */
public class LocationCallbackRegistration {
    public final LocationUpdateCallback callback;

    public LocationCallbackRegistration(LocationUpdateCallback callback) {
        this.callback = callback;
    }
}
