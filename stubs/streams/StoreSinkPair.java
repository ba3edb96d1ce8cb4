package streams;

/** Stand-in for an outside pair of a store and a sink (unidentified). */
public interface StoreSinkPair {
    Sink getSink();

    Store getStore();
}
