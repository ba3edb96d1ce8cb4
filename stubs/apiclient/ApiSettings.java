package apiclient;

/**
 * Stand-in for Play services' GoogleApi.Settings; the defaults are used.
 */
public interface ApiSettings {
}
