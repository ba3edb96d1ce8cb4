package locationapi;

/**
 * Stand-in for Play services' FusedLocationProviderClient type; app.location.LocationClient is the
 * client.
 */
public interface LocationProviderClient {
}
