package androidx.fragment.app;

/** Stand-in for androidx.fragment's FragmentTransition: the platform transition implementation. */
public final class u0_2 {
    public static final z0 a = new z0();

    private u0_2() {
    }
}
