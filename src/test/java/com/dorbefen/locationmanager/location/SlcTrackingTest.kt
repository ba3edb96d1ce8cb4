/*
 * Runs BGGeo with useSignificantChangesOnly set and checks the motion state it reports as fixes
 * leave geofences. It also checks SingleLocationJob and the passive provider through TSEventBus
 * events. startStationary registers the listeners, starts tracking, feeds a fix with ageMs 600 000
 * and expects the first motion change to be stationary. Job-driven steps only finish once the
 * clock moves, so advanceUntil keeps advancing it until a condition holds.
 */
package com.dorbefen.locationmanager.location

import android.app.Application
import android.location.Location
import com.dorbefen.locationmanager.TestSupport
import com.dorbefen.locationmanager.TestSupport.drive
import com.dorbefen.locationmanager.TestSupport.feed
import com.dorbefen.locationmanager.TestSupport.fix
import com.dorbefen.locationmanager.TestSupport.until
import com.dorbefen.locationmanager.event.LocationUpdate
import com.dorbefen.locationmanager.event.SingleLocationResult
import com.dorbefen.locationmanager.kotlin.BGGeo
import com.dorbefen.locationmanager.kotlin.events.LocationEvent
import com.dorbefen.locationmanager.util.TSEventBus
import com.dorbefen.locationmanager.workers.SingleLocationJob
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Significant-change tracking: the SLC and passive providers, and SingleLocationJob on the WorkManager stand-in. */
@RunWith(RobolectricTestRunner::class)
class SlcTrackingTest {
    private lateinit var app: Application
    private val geo get() = BGGeo.instance
    private val locations = mutableListOf<LocationEvent>()
    private val motions = mutableListOf<LocationEvent>()

    @Before
    fun setUp() {
        app = TestSupport.reset()
    }

    /** Turns the clock past the job's current-location wait until the condition holds. */
    private fun advanceUntil(condition: () -> Boolean) {
        // Each pass jumps 31 000 ms of test clock. The 10 s wall-clock deadline makes a condition
        // that is never met fail instead of hanging, and the short sleep gives background work
        // time to run.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            TestSupport.advance(31_000)
            assertTrue("condition not met", System.currentTimeMillis() < deadline)
            Thread.sleep(10)
        }
    }

    private fun startStationary() {
        geo.onLocation { locations += it }
        geo.onMotionChange { motions += it }
        drive { geo.ready { geolocation.useSignificantChangesOnly = true } }
        drive { geo.start() }
        feed(app, fix(42.8700, 74.5900, ageMs = 600_000))
        until { motions.size == 1 }
        assertFalse(motions[0].isMoving)
    }

    @Test
    fun startDeliversAFixThroughTheSlcReceiver() {
        startStationary()
        // 42.88 lies about 1.1 km north of the start, and that fix must reach the location
        // listener.
        feed(app, fix(42.8800, 74.5900, ageMs = 300_000))
        until { locations.any { it.location.latitude == 42.88 } }
    }

    @Test
    fun leavingTheStationaryGeofenceRunsTheJobAndTurnsToMovingUntilTheStationaryCheck() {
        startStationary()
        // About 56 m north of the stationary fix. The test expects this fix to leave the
        // stationary geofence and the job it triggers to report moving.
        feed(app, fix(42.8705, 74.5900))
        advanceUntil { motions.size == 2 }
        assertTrue(motions[1].isMoving)
        assertTrue(TestSupport.drive { geo.state }.isMoving)

        feed(app, fix(42.8705, 74.5900))
        // The stationary check is called directly after a fix at the same spot, and the next
        // motion change must be stationary.
        SlcLocationProvider.getInstance(app).onStationaryCheck()
        advanceUntil { motions.size == 3 }
        assertFalse(motions[2].isMoving)
    }

    @Test
    fun withoutAFreshFixTheStationaryTransitionTakesTheLatestPositionOfTheDrive() {
        startStationary()
        feed(app, fix(42.8705, 74.5900))
        advanceUntil { motions.size == 2 }
        // leaves the moving geofence 3 km on; then the stationary check's job finds no fix
        feed(app, fix(42.9000, 74.5900))
        // Called with a null location, the transition must take the last fed position, so the
        // stationary event reports 42.9.
        SlcLocationProvider.getInstance(app).handleMotionChange(null, false, true)
        until { motions.size == 3 }
        assertFalse(motions[2].isMoving)
        assertEquals(42.9, motions[2].location.latitude, 1e-9)
    }

    @Test
    fun theJobFallsBackToARecentLastLocationAndElseEmitsNull() {
        val results = mutableListOf<SingleLocationResult>()
        TSEventBus.get().on("singleLocation") { results += it as SingleLocationResult }
        // A fix with ageMs 30 000 is used as the job's fallback, whereas the later one with ageMs
        // 120 000 yields a null location.
        feed(app, fix(42.87, 74.59, ageMs = 30_000))
        SingleLocationJob.enqueue(app, 2, null)
        advanceUntil { results.size == 1 }
        assertEquals(42.87, results[0].location.latitude, 1e-9)

        feed(app, fix(42.88, 74.59, ageMs = 120_000))
        SingleLocationJob.enqueue(app, 2, null)
        advanceUntil { results.size == 2 }
        assertNull(results[1].location)
    }

    @Test
    fun aPassiveFixEmitsALocationUpdate() {
        val updates = mutableListOf<Location>()
        TSEventBus.get().on("locationUpdate") { updates += (it as LocationUpdate).location }
        // The idle lets the passive provider finish registering before the fix is fed.
        PassiveLocationProvider.getInstance(app).start()
        TestSupport.idle()
        feed(app, fix(42.87, 74.59))
        until { updates.size == 1 }
    }
}
