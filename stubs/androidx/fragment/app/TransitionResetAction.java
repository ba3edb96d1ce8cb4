package androidx.fragment.app;

/** Stand-in for androidx.fragment's transition reset action. */
public interface TransitionResetAction extends Runnable {
}
