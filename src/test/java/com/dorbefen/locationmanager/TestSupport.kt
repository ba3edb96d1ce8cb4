package com.dorbefen.locationmanager

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import com.calvenia.bus_kg.MainActivity
import com.dorbefen.locationmanager.config.TSConfig
import com.dorbefen.locationmanager.kotlin.BGGeo
import com.dorbefen.locationmanager.lifecycle.LifecycleManager
import com.dorbefen.locationmanager.util.TSEventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Shared by the library's tests: a fresh process state per test, suspend calls driven on the
 * Robolectric main looper, and fixes fed to the device through the LocationManager shadow.
 */
object TestSupport {
    /** Singletons that hold an application context, by class and static field. */
    private val singletons = listOf(
        "com.dorbefen.locationmanager.adapter.BackgroundGeolocation" to "instance",
        "com.dorbefen.locationmanager.location.TSLocationManager" to "instance",
        "com.dorbefen.locationmanager.location.Odometer" to "sInstance",
        "com.dorbefen.locationmanager.lifecycle.LifecycleManager" to "instance",
        "com.dorbefen.locationmanager.event.EventManager" to "INSTANCE",
        "org.greenrobot.eventbus.EventBus" to "defaultInstance",
        "com.dorbefen.locationmanager.geofence.TSGeofenceManager" to "instance",
        "com.dorbefen.locationmanager.core.GeofenceStore" to "instance",
        "com.dorbefen.locationmanager.device.DeviceMonitor" to "instance",
        "com.dorbefen.locationmanager.scheduler.TSScheduleManager" to "instance",
        "com.dorbefen.locationmanager.location.SlcLocationProvider" to "sInstance",
        "com.dorbefen.locationmanager.location.PassiveLocationProvider" to "instance",
        "com.dorbefen.locationmanager.data.DataStore" to "instance",
        "com.dorbefen.locationmanager.core.LocationTriggerDispatcher" to "instance",
        "com.dorbefen.locationmanager.http.HttpService" to "instance",
    )

    /** Starts each test as a new process would (no singletons, no bus subscribers, test-mode config), with the app's activity up. */
    @JvmStatic
    fun reset(): Application {
        TSConfig.resetStatics()
        TSConfig.enterTestMode()
        // Each null makes the next getInstance build a new singleton against this test's
        // application. Class.forName and getDeclaredField throw if a listed class or field is
        // renamed, so the list must follow those names.
        for ((className, field) in singletons) {
            val f = Class.forName(className).getDeclaredField(field)
            f.isAccessible = true
            f.set(null, null)
        }
        val topics = TSEventBus::class.java.getDeclaredField("topics")
        topics.isAccessible = true
        (topics.get(TSEventBus.get()) as MutableMap<*, *>).clear()
        val app = RuntimeEnvironment.getApplication()
        // Permissions are granted before init, so the library starts with location access.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Runs after the singletons are cleared, so it builds on fresh instances.
        BGGeo.init(app)
        // The host app in the foreground: events go to the listeners, not to the headless transport.
        LifecycleManager.getInstance(app)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        return app
    }

    /** Runs a suspend call, turning the main looper (and waiting for worker threads) until it completes. */
    @JvmStatic
    fun <T> drive(timeoutMs: Long = 10_000, block: suspend () -> T): T {
        // Unconfined starts the block on this thread and runs it up to its first suspension.
        val result = CoroutineScope(Dispatchers.Unconfined).async { block() }
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!result.isCompleted) {
            idle()
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out after $timeoutMs ms")
            // Short sleeps let worker threads progress between looper turns. The deadline is
            // checked after each turn, so a timeout can overrun by one idle.
            Thread.sleep(5)
        }
        // The result is already complete. runBlocking only unwraps the value or rethrows the
        // failure.
        return runBlocking { result.await() }
    }

    /** Turns the main looper (and waits for worker threads) until the condition holds. */
    @JvmStatic
    @JvmOverloads
    fun until(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            idle()
            if (System.currentTimeMillis() > deadline) throw AssertionError("condition not met in $timeoutMs ms")
            Thread.sleep(5)
        }
        // One more turn after the condition holds, so work it posted to the main looper runs
        // before the test continues.
        idle()
    }

    @JvmStatic
    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Moves the main looper's clock forward, running what falls due. */
    @JvmStatic
    fun advance(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    @JvmStatic
    @JvmOverloads
    fun fix(latitude: Double, longitude: Double, accuracy: Float = 5f, ageMs: Long = 0): Location =
        Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            this.accuracy = accuracy
            // With ageMs 0 the fix is stamped now. A larger ageMs dates it that many milliseconds
            // back in wall time.
            time = System.currentTimeMillis() - ageMs
            // Also carries SystemClock's current elapsed realtime, alongside the wall-clock time.
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }

    /** Hands a fix to the device, as the GPS would, and lets the main looper deliver it. */
    @JvmStatic
    fun feed(context: Context, location: Location) {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).simulateLocation(location)
        idle()
    }
}
