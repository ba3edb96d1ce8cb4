package async;

/** Stand-in for an outside completion (unidentified): completes with a value. */
public interface Completion {
    void complete(Object value);
}
