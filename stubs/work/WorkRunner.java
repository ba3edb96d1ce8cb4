package work;

import androidx.work.impl.model.WorkSpec;

/** Stand-in for androidx.work's WorkerWrapper: runs the work of one work spec. */
public class WorkRunner {
    public final WorkSpec workSpec;

    public WorkRunner(WorkSpec workSpec) {
        this.workSpec = workSpec;
    }
}
