/*
 * Entity holding a track sample with start and end indexes, created through the base entity.
 */
package app.model;

import track.TrackPoint;

public final class TrackEntry extends entity.BaseEntity {

    public TrackPoint sample;

    public int startIndex;

    public int endIndex;

    public TrackEntry(boolean isNew, String _uuid) {
        super(isNew, _uuid);
    }
}
