package androidx.fragment.app;

/** Stand-in for androidx.fragment's FragmentTransition: the platform transition implementation. */
public final class FragmentTransition {
    public static final FragmentTransitionImpl PLATFORM_IMPL = new FragmentTransitionImpl();

    private FragmentTransition() {
    }
}
