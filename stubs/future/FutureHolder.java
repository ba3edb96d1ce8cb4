package future;

/** Stand-in for androidx.work's holder of a running work's future. */
public class FutureHolder {
    public final U1.a_2 future;

    public FutureHolder(U1.a_2 future) {
        this.future = future;
    }
}
