package backends;

/** Stand-in for an outside backend (unidentified in the first commit): the handles of its endpoint. */
public interface Backend {
    Endpoint endpoint();

    interface Endpoint {
        long storeHandle();

        long sinkHandle();
    }
}
