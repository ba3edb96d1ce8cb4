package com.dorbefen.locationmanager.a;

import kotlin.ResultKt;

/**
 * Resumes a suspended continuation with a failure wrapping the given exception.
 */
public final class Continuations {

    /**
     * CancellableContinuation is a Continuation, so the cast always holds.
     */
    public static void resumeWithFailure(RuntimeException cause, kotlinx.coroutines.CancellableContinuation<?> continuation) {
        ((kotlin.coroutines.Continuation<Object>) continuation).resumeWith(ResultKt.createFailure(cause));
    }
}
