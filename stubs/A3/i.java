package A3;

import G0.A_2;
import P0.p;

import java.util.UUID;

/** Stand-in for androidx.work's OneTimeWorkRequest.Builder: builds a request to run a worker class once. */
public class i {
    /** The work spec that the request carries. */
    public final p c;

    public i(Class<?> workerClass) {
        c = new p(UUID.randomUUID().toString(), workerClass.getName());
    }

    public A_2 n() {
        return new A_2(c);
    }
}
