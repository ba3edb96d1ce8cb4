package androidx.fragment.app;

/** Stand-in for androidx.fragment's FragmentTransitionImpl. */
public class FragmentTransitionImpl {
}
