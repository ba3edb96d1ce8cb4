package backends;

/** Stand-in for an outside backend (unidentified): the handles of its endpoint. */
public interface Backend {
    Endpoint endpoint();

    interface Endpoint {
        long storeHandle();

        long sinkHandle();
    }
}
