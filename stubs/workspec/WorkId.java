package workspec;

/** Stand-in for androidx.work's WorkGenerationalId: the id of a work spec. */
public class WorkId {
    public final String id;

    public WorkId(String id) {
        this.id = id;
    }
}
