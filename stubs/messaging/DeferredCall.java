package messaging;

/** Stand-in for an outside call run later (unidentified). */
public interface DeferredCall {
    void execute();
}
