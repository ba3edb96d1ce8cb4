package common;

import android.view.Choreographer;

/** Stand-in for androidx.dynamicanimation's frame callback provider: the choreographer that frames are asked of. */
public class FrameScheduler {
    public final Choreographer choreographer;

    public FrameScheduler(Choreographer choreographer) {
        this.choreographer = choreographer;
    }
}
