/*
 * Checks that Continuations.resumeWithFailure resumes a suspended continuation by throwing the
 * given cause: runBlocking rethrows it, runCatching captures it, and the caught exception keeps
 * its IllegalStateException type and its "failed" message.
 */
package com.dorbefen.locationmanager.a

import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class BuildMetadataTest {
    @Test
    fun aSuspendedCallResumesWithTheFailure() {
        val cause = IllegalStateException("failed")
        val thrown = runCatching { runBlocking { suspendCancellableCoroutine<Unit> { Continuations.resumeWithFailure(cause, it) } } }.exceptionOrNull()
        assertTrue(thrown is IllegalStateException)
        assertEquals("failed", thrown!!.message)
    }
}
