package locationapi;

/**
 * Stand-in for Play services' LocationSettingsResponse: wraps the result.
 */
public final class SettingsResponse {
    public final SettingsResult result;

    public SettingsResponse(SettingsResult result) {
        this.result = result;
    }
}
