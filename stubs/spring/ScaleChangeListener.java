package spring;

import android.animation.ValueAnimator;

/** Stand-in for androidx.dynamicanimation's duration-scale listener: keeps the driver's scale current. */
public class ScaleChangeListener implements ValueAnimator.DurationScaleChangeListener {
    public final AnimationDriver driver;

    public ScaleChangeListener(AnimationDriver driver) {
        this.driver = driver;
    }

    @Override
    public void onChanged(float scale) {
        driver.durationScale = scale;
    }
}
