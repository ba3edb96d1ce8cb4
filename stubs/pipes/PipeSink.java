package pipes;

import streams.Sink;

/** Stand-in for an outside sink end of a pipe (unidentified). */
public class PipeSink implements Sink {
    public final PipeHost host;
    public final long handle;
    public final long position;
    public final boolean owned;

    public PipeSink(PipeHost host, long handle, long position, boolean owned) {
        this.host = host;
        this.handle = handle;
        this.position = position;
        this.owned = owned;
    }
}
