package androidx.fragment.app;

/** Stand-in for androidx.fragment's animation info: the operation it belongs to. */
public class AnimationInfo {
    public final Operation a;

    public AnimationInfo(Operation a) {
        this.a = a;
    }
}
