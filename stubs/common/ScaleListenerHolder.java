package common;

import spring.ScaleChangeListener;

/** Stand-in for androidx.dynamicanimation's holder of the registered duration-scale listener. */
public class ScaleListenerHolder {
    public ScaleChangeListener listener;
}
