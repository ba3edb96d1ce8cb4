package androidx.fragment.app;

/** Stand-in for androidx.fragment's AnimationInfo: the operation it belongs to. */
public class AnimationInfo {
    public final Operation operation;

    public AnimationInfo(Operation operation) {
        this.operation = operation;
    }
}
