package pipes;

import streams.Store;

/** Stand-in for an outside store end of a pipe (unidentified). */
public class PipeStore implements Store {
    public final PipeHost host;
    public final long handle;
    public final long position;
    public final boolean owned;

    public PipeStore(PipeHost host, long handle, long position, boolean owned) {
        this.host = host;
        this.handle = handle;
        this.position = position;
        this.owned = owned;
    }
}
