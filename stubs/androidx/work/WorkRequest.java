package androidx.work;

import androidx.work.impl.model.WorkSpec;

import java.util.UUID;

/** Stand-in for androidx.work's WorkRequest: an id and the work spec to run. */
public class WorkRequest {
    public final UUID id;
    public final WorkSpec workSpec;

    public WorkRequest(WorkSpec workSpec) {
        this.workSpec = workSpec;
        this.id = UUID.fromString(workSpec.id);
    }
}
