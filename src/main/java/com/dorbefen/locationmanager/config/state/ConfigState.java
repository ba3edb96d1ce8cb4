package com.dorbefen.locationmanager.config.state;

/**
 * The whole configuration: one immutable state per group. An edit builds a new ConfigState that
 * shares every group it did not change.
 */
public final class ConfigState {
    /**
     * These field names are the values of FieldIndex.GROUPS, so renaming one needs the same change
     * there.
     */
    public final HttpState http;
    public final GeoState geo;
    public final ActivityState activity;
    public final PersistenceState persistence;
    public final AppState app;
    public final LoggerState logger;
    public final AuthState auth;

    /**
     * Parameter order differs from GROUPS, and callers such as SpecIndex.defaultFor pass groups
     * positionally in this order.
     */
    public ConfigState(HttpState http, GeoState geo, ActivityState activity, PersistenceState persistence,
                       AppState app, LoggerState logger, AuthState auth) {
        this.http = http;
        this.geo = geo;
        this.activity = activity;
        this.persistence = persistence;
        this.app = app;
        this.logger = logger;
        this.auth = auth;
    }
}
