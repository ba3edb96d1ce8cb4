package streams;

/** Stand-in for an outside data store (unidentified). */
public interface Store {
}
