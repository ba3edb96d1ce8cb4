package workutil;

import workspec.WorkId;

/** Stand-in for androidx.work's WorkSpec id helper. */
public final class WorkIds {
    private WorkIds() {
    }

    public static WorkId idOf(P0.p workSpec) {
        return new WorkId(workSpec.id);
    }
}
