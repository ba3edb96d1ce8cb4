package entity;

/**
 * Stand-in for an outside persistence library's entity base class: a record with an id and a new/stored flag.
 */
public class BaseEntity {
    public final boolean isNew;
    public final String uuid;

    public BaseEntity(boolean isNew, String uuid) {
        this.isNew = isNew;
        this.uuid = uuid;
    }
}
