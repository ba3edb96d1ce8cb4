package streams;

/** Stand-in for an outside data sink (unidentified). */
public interface Sink {
}
