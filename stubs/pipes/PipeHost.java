package pipes;

import backends.Backend;

/** Stand-in for an outside pipe host (unidentified): its backend. */
public class PipeHost {
    public final Backend backend;

    public PipeHost(Backend backend) {
        this.backend = backend;
    }
}
