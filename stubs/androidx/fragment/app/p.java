package androidx.fragment.app;

/** Stand-in for androidx.fragment's transition info: whether it is a pop. */
public class p {
    public boolean o;
}
