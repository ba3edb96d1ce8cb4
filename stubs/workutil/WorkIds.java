package workutil;

import androidx.work.impl.model.WorkSpec;

import workspec.WorkId;

/** Stand-in for androidx.work's WorkSpec id helper. */
public final class WorkIds {
    private WorkIds() {
    }

    public static WorkId idOf(WorkSpec workSpec) {
        return new WorkId(workSpec.id);
    }
}
