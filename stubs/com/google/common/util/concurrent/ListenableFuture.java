package com.google.common.util.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/** Stand-in for Guava's ListenableFuture, as androidx.work uses it. */
public interface ListenableFuture extends Future<Object> {
    void addListener(Runnable listener, Executor executor);
}
