/*
 * Holds the storage settings for locations and geofences as final fields set once from a map, with
 * a default for each missing key.
 */
package com.dorbefen.locationmanager.config.state;

import static com.dorbefen.locationmanager.config.meta.StateFactory.valueOr;

import java.util.Map;

import org.json.JSONObject;

/** The "persistence" group. */
public final class PersistenceState {
    /** 2 all, 1 locations, 0 none, -1 geofences. */
    public final int persistMode;
    public final int maxDaysToPersist;
    /** -1 = no limit. */
    public final int maxRecordsToPersist;
    public final boolean disableProviderChangeRecord;
    public final String locationTemplate;
    public final String geofenceTemplate;
    public final String timestampFormat;
    /** "ASC" or "DESC". */
    public final String locationsOrderDirection;
    public final JSONObject extras;

    public PersistenceState(Map<String, Object> v) {
        persistMode = valueOr(v, "persistMode", 2);
        maxDaysToPersist = valueOr(v, "maxDaysToPersist", 1);
        maxRecordsToPersist = valueOr(v, "maxRecordsToPersist", -1);
        disableProviderChangeRecord = valueOr(v, "disableProviderChangeRecord", false);
        // Both templates and the timestamp format default to the empty string, not null.
        locationTemplate = valueOr(v, "locationTemplate", "");
        geofenceTemplate = valueOr(v, "geofenceTemplate", "");
        timestampFormat = valueOr(v, "timestampFormat", "");
        // Any other string is stored as given; nothing here checks it against ASC or DESC.
        locationsOrderDirection = valueOr(v, "locationsOrderDirection", "ASC");
        // Each instance gets its own empty JSONObject when extras is absent.
        extras = valueOr(v, "extras", new JSONObject());
    }
}
