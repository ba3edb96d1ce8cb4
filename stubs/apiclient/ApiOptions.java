package apiclient;

/**
 * Stand-in for Play services' Api.ApiOptions; the location API takes none.
 */
public interface ApiOptions {
}
