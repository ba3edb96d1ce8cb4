/*
 * Walks the public Kotlin API once, printing the state along the way. Each suspend call runs
 * inside drive(), which turns the main looper until the call completes. until() waits for the
 * listener to have counted a location before the next step.
 */
package com.dorbefen.locationmanager

import com.dorbefen.locationmanager.TestSupport.drive
import com.dorbefen.locationmanager.TestSupport.feed
import com.dorbefen.locationmanager.TestSupport.fix
import com.dorbefen.locationmanager.TestSupport.until
import com.dorbefen.locationmanager.kotlin.BGGeo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The library's example, run under Robolectric (`mvn -q test -Dtest=Example`): ready with a config,
 * onLocation, start, a fix handed to the stand-in device, the current position, stop.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val app = TestSupport.reset()
        val geo = BGGeo.instance
        drive { geo.ready { geolocation.distanceFilter = 10f } }
        var received = 0
        geo.onLocation { println("onLocation: ${it.coords?.latitude},${it.coords?.longitude} moving=${it.isMoving}"); received++ }
        drive { geo.start() }
        println("started: enabled=${geo.state.enabled}")

        feed(app, fix(42.8746, 74.5698))
        until { received > 0 }

        // This is started before the fix is fed, so the request is already waiting when the fix
        // with accuracy 3 arrives; Unconfined runs it at once up to its first suspension.
        val current = CoroutineScope(Dispatchers.Unconfined).async { geo.getCurrentPosition(samples = 1) }
        TestSupport.idle()
        feed(app, fix(42.8750, 74.5700, accuracy = 3f))
        // drive() keeps idling the looper until the pending position completes.
        val position = drive { current.await() }
        println("getCurrentPosition: ${position.coords?.latitude},${position.coords?.longitude} ±${position.coords?.accuracy}m")

        drive { geo.stop() }
        println("stopped: enabled=${geo.state.enabled}, odometer=${geo.state.odometer}m")
    }
}
