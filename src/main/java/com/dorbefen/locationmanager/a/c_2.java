package com.dorbefen.locationmanager.a;

import util.Results;

/**
 * Resumes a suspended continuation with a failure wrapping the given exception.
 */
public final class c_2 {

    /**
     * The cast throws ClassCastException if the continuation does not also implement Resumable.
     */
    public static void a(RuntimeException cause, coroutine.Awaiter continuation) {
        result.Failure exception = Results.createFailure(cause);
        coroutine.Resumable f = (coroutine.Resumable) continuation;
        f.resumeWith(exception);
    }
}
