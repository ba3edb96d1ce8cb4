package messaging;

/** Stand-in for an outside call run later (unidentified in the first commit). */
public interface DeferredCall {
    void execute();
}
