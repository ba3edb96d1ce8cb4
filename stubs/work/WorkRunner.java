package work;

/** Stand-in for androidx.work's WorkerWrapper: runs the work of one work spec. */
public class WorkRunner {
    public final P0.p workSpec;

    public WorkRunner(P0.p workSpec) {
        this.workSpec = workSpec;
    }
}
