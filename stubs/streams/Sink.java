package streams;

/** Stand-in for an outside data sink (unidentified in the first commit). */
public interface Sink {
}
