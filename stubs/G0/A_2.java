package G0;

import java.util.UUID;

/** Stand-in for androidx.work's WorkRequest: an id and the work spec to run. */
public class A_2 {
    public final UUID id;
    public final P0.p workSpec;

    public A_2(P0.p workSpec) {
        this.workSpec = workSpec;
        this.id = UUID.fromString(workSpec.id);
    }
}
