package remote;

/** Stand-in for an outside client handle (unidentified). */
public interface ClientHandle {
}
