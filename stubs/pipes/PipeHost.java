package pipes;

import backends.Backend;

/** Stand-in for an outside pipe host (unidentified in the first commit): its backend. */
public class PipeHost {
    public final Backend backend;

    public PipeHost(Backend backend) {
        this.backend = backend;
    }
}
