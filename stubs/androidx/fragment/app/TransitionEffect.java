package androidx.fragment.app;

/** Stand-in for androidx.fragment's TransitionEffect, the transition of an operation set: whether it is a pop. */
public class TransitionEffect {
    public boolean isPop;
}
