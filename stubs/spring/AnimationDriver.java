package spring;

import android.view.Choreographer;

import collection.CompactMap;

import common.FrameScheduler;
import common.ScaleListenerHolder;

import java.util.ArrayList;

/** Stand-in for androidx.dynamicanimation's AnimationHandler: steps the running animators once a frame. */
public class AnimationDriver {
    public final FrameDispatcher dispatcher = new FrameDispatcher(this);
    /** SpringAnimators; a finished one leaves a null slot until the list is compacted. */
    public final ArrayList callbacks = new ArrayList();
    /** Start time by animator, for animators that start later. */
    public final CompactMap delayedStartTimes = new CompactMap();
    public boolean listDirty;
    public final ScaleListenerHolder scaleListenerHolder = new ScaleListenerHolder();
    public final FrameScheduler frameScheduler = new FrameScheduler(Choreographer.getInstance());
    /** The frame step (TaskRunner kind 17 of the merged classes), posted for each frame. */
    public Runnable frameRunnable;
    public float durationScale = 1.0f;
}
