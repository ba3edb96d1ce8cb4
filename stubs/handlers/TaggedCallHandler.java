package handlers;

/** Stand-in for a Flutter method-call handler of the embedding: the handler kind and its target. */
public class TaggedCallHandler {
    public final int kind;
    public final Object target;

    public TaggedCallHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
