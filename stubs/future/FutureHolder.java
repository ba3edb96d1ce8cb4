package future;

import com.google.common.util.concurrent.ListenableFuture;

/** Stand-in for androidx.work's holder of a running work's future. */
public class FutureHolder {
    public final ListenableFuture future;

    public FutureHolder(ListenableFuture future) {
        this.future = future;
    }
}
