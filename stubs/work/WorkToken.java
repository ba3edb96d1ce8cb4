package work;

/** Stand-in for androidx.work's StartStopToken: names the work that a processor starts or stops. */
public class WorkToken {
    public final P0.p workSpec;

    public WorkToken(P0.p workSpec) {
        this.workSpec = workSpec;
    }
}
