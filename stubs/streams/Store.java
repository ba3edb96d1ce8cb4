package streams;

/** Stand-in for an outside data store (unidentified in the first commit). */
public interface Store {
}
