package workspec;

import androidx.work.impl.WorkDatabase;

/** Stand-in for androidx.work's WorkSpecDao: the queries on the workspec table of a database. */
public class WorkSpecQueries {
    public final WorkDatabase database;

    public WorkSpecQueries(WorkDatabase database) {
        this.database = database;
    }
}
