package androidx.fragment.app;

/** Stand-in for androidx.fragment's AnimationEffect: the animation it runs. */
public class AnimationEffect {
    public final AnimationInfo animationInfo;

    public AnimationEffect(AnimationInfo animationInfo) {
        this.animationInfo = animationInfo;
    }
}
