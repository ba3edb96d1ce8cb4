package androidx.fragment.app;

/** Stand-in for androidx.fragment's fragment state in a transition: its fragment. */
public class G0_2 {
    public I_2 c;
}
