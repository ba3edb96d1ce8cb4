package H0;

import G0.A_2;
import G0.n_2;

import java.util.List;

/** Stand-in for androidx.work's WorkContinuationImpl: unique work waiting to be enqueued. */
public class s_2 {
    public final v_2 workManager;
    public final String name;
    public final n_2 policy;
    public final List<? extends A_2> work;

    public s_2(v_2 workManager, String name, n_2 policy, List<? extends A_2> work) {
        this.workManager = workManager;
        this.name = name;
        this.policy = policy;
        this.work = work;
    }

    public void c0() {
        workManager.enqueueUniqueWork(name, policy, work);
    }
}
