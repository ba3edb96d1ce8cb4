package work;

import androidx.work.impl.model.WorkSpec;

/** Stand-in for androidx.work's StartStopToken: names the work that a processor starts or stops. */
public class WorkToken {
    public final WorkSpec workSpec;

    public WorkToken(WorkSpec workSpec) {
        this.workSpec = workSpec;
    }
}
