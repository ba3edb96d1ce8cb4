/*
 * Tests geofences through BGGeo: adding, reading and removing them, ENTER and EXIT transitions
 * from fed fixes, re-registration after error 1000, deferral of an exit reported by an inaccurate
 * fix, and polygon entry. setUp resets, waits for ready, and records onGeofence and
 * onGeofencesChange events in lists that tests poll with TestSupport.until. enterHome is the
 * shared starting point: it adds a 200 m circle, starts geofence-only mode, waits for the change
 * event, and feeds a fix inside the circle until the first ENTER arrives.
 */
package com.dorbefen.locationmanager.geofence

import android.app.Application
import com.dorbefen.locationmanager.TestSupport
import com.dorbefen.locationmanager.core.GeofenceStore
import com.dorbefen.locationmanager.kotlin.BGGeo
import com.dorbefen.locationmanager.kotlin.Geofence
import com.dorbefen.locationmanager.kotlin.events.GeofenceEvent
import com.dorbefen.locationmanager.kotlin.events.GeofencesChangeEvent
import com.dorbefen.locationmanager.location.TSLocationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import services.GeofenceTransitionEvent

/** Geofences through BGGeo, with transitions sent by the stand-in device on the fixes it is fed. */
@RunWith(RobolectricTestRunner::class)
class GeofenceTest {
    private lateinit var app: Application
    /**
     * Transitions in arrival order; tests check them by index.
     */
    private val events = mutableListOf<GeofenceEvent>()
    private val changes = mutableListOf<GeofencesChangeEvent>()
    private val geofences get() = BGGeo.instance.geofences

    @Before
    fun setUp() {
        app = TestSupport.reset()
        TestSupport.drive { BGGeo.instance.ready {} }
        BGGeo.instance.onGeofence { events.add(it) }
        BGGeo.instance.onGeofencesChange { changes.add(it) }
    }

    /**
     * Builds a circle that reports both entry and exit.
     */
    private fun circle(id: String, latitude: Double, longitude: Double, radius: Float) =
        Geofence.Builder().setIdentifier(id).setLatitude(latitude).setLongitude(longitude).setRadius(radius)
            .setNotifyOnEntry(true).setNotifyOnExit(true).build()

    /**
     * Fixes default to 5 m accuracy, well under the 200 m home radius.
     */
    private fun feed(latitude: Double, longitude: Double, accuracy: Float = 5f) =
        TestSupport.feed(app, TestSupport.fix(latitude, longitude, accuracy))

    /** Home (200 m) monitored in geofence-only mode, and entered. */
    private fun enterHome() {
        TestSupport.drive {
            geofences.add(circle("home", 42.87, 74.59, 200f))
            BGGeo.instance.startGeofences()
        }
        // The first change event lists "home" as switched on, which shows monitoring has begun.
        TestSupport.until { changes.isNotEmpty() }
        assertEquals(listOf("home"), changes[0].on.map { it.identifier })
        // About 11 m north and 8 m east of the centre (about 14 m away), inside the 200 m radius.
        feed(42.8701, 74.5901)
        TestSupport.until { events.size == 1 }
    }

    @Test
    fun addGetExistsAndRemoveAllRoundTrip() {
        TestSupport.drive { geofences.add(circle("home", 42.87, 74.59, 200f)) }
        // get returns the stored geofence with its 200 m radius.
        assertEquals(200f, TestSupport.drive { geofences.get("home") }.radius)
        assertTrue(TestSupport.drive { geofences.exists("home") })
        TestSupport.drive { geofences.removeAll() }
        assertFalse(TestSupport.drive { geofences.exists("home") })
        assertTrue(TestSupport.drive { geofences.getAll() }.isEmpty())
        // A builder given no identifier throws TSGeofence.Exception.
        assertThrows(TSGeofence.Exception::class.java) {
            Geofence.Builder().setLatitude(42.87).setLongitude(74.59).setRadius(200f).build()
        }
    }

    @Test
    fun fixesInsideThenOutsideReachOnGeofenceAsEnterThenExit() {
        enterHome()
        // 0.005° of latitude is about 556 m north, outside the 200 m circle, so EXIT follows.
        feed(42.875, 74.59)
        TestSupport.until { events.size == 2 }
        assertEquals(listOf("ENTER" to "home", "EXIT" to "home"), events.map { it.action to it.identifier })
    }

    /** Error 1000 registers the geofences again; the device's repeated ENTER while inside is ignored. */
    @Test
    fun afterAResetTheRepeatedEnterWhileInsideIsIgnored() {
        enterHome()
        GeofencingProcessor.handleGeofencingEvent(app, GeofenceTransitionEvent().apply { errorCode = 1000 }) {}
        // Runs the re-registration work before the next fix is fed.
        TestSupport.idle()
        feed(42.875, 74.59)
        TestSupport.until { events.size == 2 }
        assertEquals(listOf("ENTER", "EXIT"), events.map { it.action })
    }

    @Test
    fun anInaccurateExitIsDeferredAndConfirmedByAFreshFix() {
        enterHome()
        // The fix lies outside the circle, but its 300 m accuracy is larger than the 200 m radius;
        // the test expects a pending location request and the stored state PENDING_EXIT, with no
        // EXIT emitted yet.
        feed(42.875, 74.59, accuracy = 300f)
        TestSupport.until { TSLocationManager.getInstance(app).pending().isNotEmpty() }
        assertEquals(TSGeofence.EntryState.PENDING_EXIT.value(), GeofenceStore.getInstance(app).getGeofence("home").entryState)
        assertEquals(1, events.size)
        // A fresh 5 m fix about 567 m away confirms the deferred exit.
        feed(42.8751, 74.59)
        TestSupport.until { events.size == 2 }
        assertEquals("EXIT", events[1].action)
    }

    /** The gate's ENTER (a circle inside the park's containing circle) shows that the park's circle was entered. */
    @Test
    fun aPolygonEntersWhenAFixLandsInsideItNotInItsContainingCircle() {
        // Triangle vertices as latitude, longitude pairs; at latitude 42.8716 it spans only
        // longitude 74.5908 to 74.5912.
        val triangle = listOf(listOf(42.870, 74.590), listOf(42.870, 74.592), listOf(42.872, 74.591))
        val park = Geofence.Builder().setIdentifier("park").setVertices(triangle).setNotifyOnEntry(true).build()
        TestSupport.drive {
            val gate = Geofence.Builder().setIdentifier("gate").setLatitude(42.8715).setLongitude(74.5902).setRadius(30f)
                .setNotifyOnEntry(true).build()
            geofences.addAll(listOf(park, gate))
            BGGeo.instance.startGeofences()
        }
        TestSupport.until { changes.isNotEmpty() }
        // The fix at the gate's centre gives the gate ENTER.
        feed(42.8715, 74.5902)
        TestSupport.until { events.size == 1 }
        // At longitude 74.5902 this fix lies outside the triangle at its latitude, so no park
        // ENTER occurs. The next fix (42.8705, 74.591) is inside the triangle, whose span there is
        // 74.59025 to 74.59175.
        feed(42.8716, 74.5902)
        feed(42.8705, 74.591)
        TestSupport.until { events.size == 2 }
        assertEquals(listOf("gate", "park"), events.map { it.identifier })
        // The park event carries the fix that landed inside the polygon.
        assertEquals(42.8705, events[1].location.location.latitude, 1e-9)
    }
}
