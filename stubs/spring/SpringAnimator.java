package spring;

import android.util.FloatProperty;

import java.util.ArrayList;

/** Stand-in for androidx.dynamicanimation's SpringAnimation: a property of a target moved by a spring. */
public class SpringAnimator {
    private static final ThreadLocal<AnimationDriver> DRIVER = ThreadLocal.withInitial(AnimationDriver::new);

    public final Object target;
    public final FloatProperty<Object> property;
    public final SpringModel spring = new SpringModel();
    public final ArrayList endListeners = new ArrayList();
    public long lastFrameTime;
    public float value;
    public float velocity;
    /** A final position to switch to on the next frame; Float.MAX_VALUE for none. */
    public float pendingPosition = Float.MAX_VALUE;
    public float minValue = -Float.MAX_VALUE;
    public float maxValue = Float.MAX_VALUE;
    public boolean endRequested;
    public boolean running;
    public boolean startValueSet;

    public SpringAnimator(Object target, FloatProperty<Object> property) {
        this.target = target;
        this.property = property;
    }

    /** The driver of the calling thread. */
    public static AnimationDriver getDriver() {
        return DRIVER.get();
    }

    public void setPropertyValue(float value) {
        property.setValue(target, value);
    }
}
