package com.dorbefen.locationmanager.a;

import kotlin.ResultKt;

/**
 * Resumes a suspended continuation with a failure wrapping the given exception.
 */
public final class Continuations {

    /**
     * The suspended caller resumes by having cause thrown at its suspension point.
     */
    public static void resumeWithFailure(RuntimeException cause, kotlinx.coroutines.CancellableContinuation<?> continuation) {
        continuation.resumeWith(ResultKt.createFailure(cause));
    }
}
