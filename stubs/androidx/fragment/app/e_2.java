package androidx.fragment.app;

/** Stand-in for androidx.fragment's animation effect: the animation it runs. */
public class e_2 {
    public final AnimationInfo c;

    public e_2(AnimationInfo c) {
        this.c = c;
    }
}
