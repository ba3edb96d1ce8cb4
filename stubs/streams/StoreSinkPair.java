package streams;

/** Stand-in for an outside pair of a store and a sink (unidentified in the first commit). */
public interface StoreSinkPair {
    Sink getSink();

    Store getStore();
}
