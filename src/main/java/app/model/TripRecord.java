/*
 * Entity grouping a trip state, event and track segment with start and end indexes, created
 * through the base entity.
 */
package app.model;

import track.TripEvent;
import track.TripState;

public final class TripRecord extends entity.BaseEntity {

    public TripState state;

    public TripEvent event;

    public track.TrackSegment segment;

    public int startIndex;

    public int endIndex;

    public TripRecord(boolean isNew, String _uuid) {
        super(isNew, _uuid);
    }
}
