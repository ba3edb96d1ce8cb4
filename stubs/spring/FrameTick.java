package spring;

import android.view.Choreographer;

/** Stand-in for androidx.dynamicanimation's Choreographer callback: runs the frame step on the next frame. */
public class FrameTick implements Choreographer.FrameCallback {
    public final Runnable step;

    public FrameTick(Runnable step) {
        this.step = step;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        step.run();
    }
}
