package spring;

/** Stand-in for androidx.dynamicanimation's frame callback dispatcher: the driver it steps. */
public class FrameDispatcher {
    public final AnimationDriver driver;

    public FrameDispatcher(AnimationDriver driver) {
        this.driver = driver;
    }
}
