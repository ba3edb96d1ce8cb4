/*
 * Drives the BGGeo facade end to end under Robolectric. Each test resets shared state with
 * TestSupport.reset and registers its listeners. It then configures and starts tracking inside
 * drive, pushes synthetic fixes with feed, and waits for the callbacks with until.
 * TestSupport.advance moves the clock so that time-based rules such as stopTimeout and
 * getCurrentPosition's timeout can expire. Checks that nothing new arrives feed a fix, sleep
 * briefly and idle the looper before asserting, because until can only wait for something to
 * happen.
 */
package com.dorbefen.locationmanager.kotlin

import android.app.Application
import com.dorbefen.locationmanager.TestSupport
import com.dorbefen.locationmanager.TestSupport.drive
import com.dorbefen.locationmanager.TestSupport.feed
import com.dorbefen.locationmanager.TestSupport.fix
import com.dorbefen.locationmanager.TestSupport.until
import com.dorbefen.locationmanager.config.TSConfig
import com.dorbefen.locationmanager.kotlin.events.LocationEvent
import com.dorbefen.locationmanager.location.TSLocationManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BGGeoTrackingTest {
    private lateinit var app: Application
    /**
     * Read on every access rather than captured once, so each use sees whatever BGGeo.instance is
     * at that moment, including after a reset inside a test.
     */
    private val geo get() = BGGeo.instance
    /**
     * The Unconfined dispatcher runs each async body on the calling thread until its first
     * suspension. getCurrentPosition and setOdometer have therefore already begun when the test
     * feeds its fix.
     */
    private val scope = CoroutineScope(Dispatchers.Unconfined)

    @Before
    fun setUp() {
        app = TestSupport.reset()
    }

    private fun readyAndStart() {
        drive {
            geo.ready {
                // A zero distance filter and a zero fastest interval let each fed fix through. A
                // stopTimeout of 1 is short enough that the later 60 000 ms advance ends it.
                geolocation.distanceFilter = 0f
                geolocation.fastestLocationUpdateInterval = 0L
                geolocation.stopTimeout = 1L
            }
        }
        // Start is a separate drive call so that it runs only after ready has finished applying
        // the config.
        drive { geo.start() }
    }

    @Test
    fun startDeliversFixesAndAMotionChangeUntilStop() {
        val locations = mutableListOf<LocationEvent>()
        val motions = mutableListOf<LocationEvent>()
        val enabled = mutableListOf<Boolean>()
        geo.onLocation { locations += it }
        geo.onMotionChange { motions += it }
        geo.onEnabledChange { enabled += it.enabled }
        readyAndStart()
        assertTrue(geo.state.enabled)

        // The first fix is expected to produce both a motion change to moving and one location.
        feed(app, fix(42.8700, 74.5900, ageMs = 60_000))
        until { motions.size == 1 && locations.size == 1 }
        assertTrue(motions[0].isMoving)
        feed(app, fix(42.8710, 74.5900))
        until { locations.size == 2 }
        // The second fix, about 111 m further north (0.001 degree of latitude), comes through with
        // its own latitude.
        assertEquals(42.8710, locations[1].location.latitude, 1e-9)

        drive { geo.stop() }
        assertFalse(geo.state.enabled)
        // Once stopped, a fix is still fed, and the sleep plus idle give it the chance to be
        // delivered. The count staying at 2 shows it was not.
        feed(app, fix(42.8720, 74.5900))
        Thread.sleep(50)
        TestSupport.idle()
        assertEquals(2, locations.size)
        // The enabled listener sees exactly two changes, first from start and then from stop.
        assertEquals(listOf(true, false), enabled)
    }

    @Test
    fun staysStationaryAfterStopTimeoutUntilAFixLeavesTheStationaryRadius() {
        val motions = mutableListOf<LocationEvent>()
        geo.onMotionChange { motions += it }
        readyAndStart()
        feed(app, fix(42.8700, 74.5900, ageMs = 120_000))
        until { motions.size == 1 }

        // Advancing 60 s past the short stopTimeout is what produces the second motion change,
        // this time to stationary.
        TestSupport.advance(60_000)
        until { motions.size == 2 }
        assertFalse(motions[1].isMoving)
        // 0.00001 degree of latitude is about 1.1 m, well inside the stationary radius, whereas
        // the later 42.8710 fix is about 111 m away.
        feed(app, fix(42.87001, 74.5900, ageMs = 60_000))
        Thread.sleep(50)
        TestSupport.idle()
        assertEquals("a fix inside the stationary radius stays stationary", 2, motions.size)
        feed(app, fix(42.8710, 74.5900))
        until { motions.size == 3 }
        assertTrue(motions[2].isMoving)
    }

    @Test
    fun currentPositionIsAFedFixElseAnErrorAfterTheTimeout() {
        // The idle lets the request register before the fix is fed, so the fix answers this
        // request.
        val pending = scope.async { geo.getCurrentPosition(samples = 1, persist = false) }
        TestSupport.idle()
        feed(app, fix(42.87, 74.59))
        assertEquals(74.59, drive { pending.await() }.location.longitude, 1e-9)

        // No fix is fed, so advancing the clock 1 500 ms lets the timeout of 1 expire, and
        // runCatching captures the RuntimeException.
        val failing = scope.async { runCatching { geo.getCurrentPosition(timeout = 1, samples = 1, persist = false) } }
        TestSupport.advance(1_500)
        assertTrue(drive { failing.await() }.exceptionOrNull() is RuntimeException)
    }

    @Test
    fun eachSampleOfACurrentPositionIsANewFix() {
        val pending = scope.async { geo.getCurrentPosition(timeout = 20, samples = 2, persist = false) }
        TestSupport.idle()
        // Two samples are requested, and the first has 30 m accuracy. The awaited result carries
        // the second fix's 4 m accuracy.
        feed(app, fix(42.8801, 74.5801, accuracy = 30f, ageMs = -1_000))
        feed(app, fix(42.8802, 74.5802, accuracy = 4f))
        assertEquals(4f, drive { pending.await() }.location.accuracy, 0f)
    }

    @Test
    fun lastLocationIsTheCachedFixElseNull() {
        // Before any fix has been fed there is nothing cached, so the result is null.
        assertNull(drive { geo.getLastLocation() })
        feed(app, fix(42.87, 74.59))
        assertEquals(42.87, drive { geo.getLastLocation() }!!.location.latitude, 1e-9)
    }

    @Test
    fun watchPositionDeliversUntilItsSubscriptionIsClosed() {
        val fixes = mutableListOf<LocationEvent>()
        // watchPosition hands back a closeable subscription. Closing it is what ends delivery.
        val subscription = geo.watchPosition(interval = 1000L, success = { fixes += it }, failure = {})
        TestSupport.idle()
        feed(app, fix(42.87, 74.59, ageMs = 2_000))
        until { fixes.size == 1 }
        subscription.close()
        TestSupport.idle()
        feed(app, fix(42.88, 74.59))
        Thread.sleep(50)
        TestSupport.idle()
        assertEquals(1, fixes.size)
    }

    @Test
    fun setOdometerSetsTheValueAndAnswersWithALocation() {
        val pending = scope.async { geo.setOdometer(1234.0) }
        // Waiting for the location manager to hold a pending request ensures the fix is fed after
        // setOdometer has asked for one.
        until { TSLocationManager.getInstance(app).pending().isNotEmpty() }
        feed(app, fix(42.87, 74.59))
        assertEquals(1234.0, drive { pending.await() }.odometer, 0.01)
        assertEquals(1234.0, geo.state.odometer, 0.01)
    }

    @Test
    fun closingOneSubscriptionLeavesTheOthers() {
        val kept = mutableListOf<LocationEvent>()
        val closed = mutableListOf<LocationEvent>()
        geo.onLocation { kept += it }
        // This listener is closed straight after it is registered, so only the first one should
        // ever receive a fix.
        geo.onLocation { closed += it }.close()
        readyAndStart()
        feed(app, fix(42.87, 74.59))
        until { kept.size == 1 }
        assertTrue(closed.isEmpty())
    }

    @Test
    fun aLaterReadyWithoutResetKeepsTheStoredSettings() {
        drive { geo.ready { geolocation.distanceFilter = 42f } }
        // A reset between the two ready calls. The distance filter of 42 must survive it through
        // storage alone.
        TestSupport.reset()
        var configured = false
        // With reset = false the configure block is expected not to run, and the earlier stored
        // value stays in place.
        drive { BGGeo.instance.ready(reset = false) { configured = true } }
        assertFalse(configured)
        assertEquals(42f, TSConfig.getInstance(app).geo().distanceFilter, 0f)
    }
}
