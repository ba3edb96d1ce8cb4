package com.dorbefen.locationmanager.a;

import kotlin.ResultKt;

/**
 * Resumes a suspended continuation with a failure wrapping the given exception.
 */
public final class c_2 {

    /**
     * CancellableContinuation is a Continuation, so the cast always holds.
     */
    public static void a(RuntimeException cause, kotlinx.coroutines.CancellableContinuation<?> continuation) {
        Object exception = ResultKt.createFailure(cause);
        kotlin.coroutines.Continuation<Object> f = (kotlin.coroutines.Continuation<Object>) continuation;
        f.resumeWith(exception);
    }
}
