package remote;

/** Stand-in for an outside client handle (unidentified in the first commit). */
public interface ClientHandle {
}
