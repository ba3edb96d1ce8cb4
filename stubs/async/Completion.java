package async;

/** Stand-in for an outside completion (unidentified in the first commit): completes with a value. */
public interface Completion {
    void complete(Object value);
}
