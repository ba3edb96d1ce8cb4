/*
 * Drives BGGeo end to end under Robolectric for the work that runs on device events: schedules,
 * the stationary-check alarm, heartbeats, boot broadcasts, permission requests,
 * battery-optimisation settings, provider, connectivity and power-save monitors, activity changes
 * and notification actions. setUp resets everything through TestSupport and waits for ready, and
 * most tests then subscribe first, start tracking with enable, and only then trigger the device
 * change. Changes are made through Robolectric shadows plus a matching broadcast, and
 * TestSupport.idle, until or advance runs the queued work before the assertions.
 */
package com.dorbefen.locationmanager.device

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.AlarmManager
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.PowerManager
import android.provider.Settings
import androidx.work.impl.WorkManagerImpl
import com.dorbefen.locationmanager.TestSupport
import com.dorbefen.locationmanager.a.ActivityPermissionRequester
import com.dorbefen.locationmanager.activity.TSLocationManagerActivity
import com.dorbefen.locationmanager.config.TSConfig
import com.dorbefen.locationmanager.core.ForegroundNotification
import com.dorbefen.locationmanager.kotlin.BGGeo
import com.dorbefen.locationmanager.kotlin.events.HeartbeatEvent
import com.dorbefen.locationmanager.kotlin.events.ScheduleEvent
import com.dorbefen.locationmanager.location.SlcLocationProvider
import com.dorbefen.locationmanager.location.TSLocationManager
import com.dorbefen.locationmanager.scheduler.TSScheduleManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class DeviceJobsTest {
    private lateinit var app: Application
    /**
     * Read on each use, so every access sees the instance current after TestSupport.reset.
     */
    private val bg get() = BGGeo.instance

    @Before
    fun setUp() {
        app = TestSupport.reset()
        // drive runs the suspend ready call to completion, so each test starts with a configured,
        // ready instance.
        TestSupport.drive { bg.ready {} }
    }

    /**
     * Starts tracking, which the listener tests need before the device monitors report anything.
     */
    private fun enable() = TestSupport.drive { bg.start() }

    @Test
    fun startScheduleWithAScheduleThatCoversNowStartsTrackingAndEmitsAScheduleEvent() {
        // With no schedule configured, startSchedule returns false.
        assertFalse(bg.startSchedule())
        // Formats the current time shifted by the given hours as HH:MM; at 14:30, hhmm(-1) is
        // "13:30" and hhmm(1) is "15:30".
        val hhmm = { hours: Int -> Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, hours) }.let { "%02d:%02d".format(it.get(Calendar.HOUR_OF_DAY), it.get(Calendar.MINUTE)) } }
        // Days 1-7 with a window from an hour ago to an hour ahead, e.g. "1-7 13:30-15:30", so now
        // falls inside it.
        bg.config.edit { app.schedule = listOf("1-7 ${hhmm(-1)}-${hhmm(1)}") }
        val events = mutableListOf<ScheduleEvent>()
        bg.onSchedule { events += it }

        assertTrue(bg.startSchedule())
        // until polls until the ScheduleEvent arrives; its state shows tracking turned on by the
        // schedule.
        TestSupport.until { events.isNotEmpty() }
        assertTrue(bg.state.enabled)
        assertTrue(bg.state.schedulerEnabled)
        assertEquals(true, events[0].state["enabled"])
        // the window's end is armed
        assertNotNull(shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm())
    }

    @Test
    fun theStationaryCheckAlarmEndsInTheSlcProviderUnlessCancelled() {
        // The device is marked as moving before the stationary check is armed.
        TSConfig.getInstance(app).setIsMoving(true)
        // With auto-schedule on, Robolectric fires alarms when the clock reaches them, which lets
        // advance trigger the check.
        ShadowAlarmManager.setAutoSchedule(true)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        val scheduler = TSScheduleManager.getInstance(app)
        scheduler.oneShot(SlcLocationProvider.ACTION_STATIONARY_CHECK, 60_000, true)
        // Cancelling right after arming has to leave no alarm pending.
        scheduler.cancelOneShot(SlcLocationProvider.ACTION_STATIONARY_CHECK)
        assertNull(alarms.peekNextScheduledAlarm())

        scheduler.oneShot(SlcLocationProvider.ACTION_STATIONARY_CHECK, 60_000, true)
        // Advancing exactly the 60 000 ms delay reaches the alarm time.
        TestSupport.advance(60_000)
        // onStationaryCheck enqueues the stationary motion change as work
        TestSupport.until { WorkManagerImpl.getInstance(app).let { it.running.isNotEmpty() || it.results.isNotEmpty() } }
    }

    @Test
    fun theHeartbeatFiresAfterItsInterval() {
        // The interval is in seconds: no beat after 59 s, and exactly one once the total reaches
        // 60 s.
        bg.config.edit { app.heartbeatInterval = 60.0 }
        val beats = mutableListOf<HeartbeatEvent>()
        bg.onHeartbeat { beats += it }
        enable()
        TestSupport.advance(59_000)
        assertTrue(beats.isEmpty())
        TestSupport.advance(1_000)
        assertEquals(1, beats.size)
    }

    @Test
    fun aBootBroadcastWithStartOnBootResumesTracking() {
        bg.config.edit { app.startOnBoot = true }
        TSConfig.getInstance(app).setEnabled(true) // tracking was on when the device went down
        assertFalse(TSLocationManager.getInstance(app).isTracking)
        // The boot broadcast is delivered to the app's receivers, and the test waits for tracking
        // to resume.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        TestSupport.until { TSLocationManager.getInstance(app).isTracking }
        assertTrue(bg.state.didDeviceReboot)
    }

    @Test
    fun withoutStartOnBootABootLeavesTrackingOff() {
        TSConfig.getInstance(app).setEnabled(true)
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        // Waiting on didDeviceReboot ensures the boot receiver has run before tracking is checked
        // to still be off.
        TestSupport.until { bg.state.didDeviceReboot }
        assertFalse(TSLocationManager.getInstance(app).isTracking)
    }

    @Test
    fun startWithoutPermissionAsksForItAndStartsOnceGranted() {
        // Both location permissions are denied, so start has to ask the user.
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        // On the Unconfined dispatcher, start runs until it suspends waiting for permission,
        // leaving the test free to answer the request.
        val started = CoroutineScope(Dispatchers.Unconfined).async { bg.start() }
        var asked: Intent? = null
        // Captures the intent start launched for the permission activity.
        TestSupport.until { shadowOf(app).nextStartedActivity?.also { asked = it } != null }
        val activity = Robolectric.buildActivity(TSLocationManagerActivity::class.java, asked).setup().get()
        assertArrayEquals(arrayOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION), shadowOf(activity).lastRequestedPermission.requestedPermissions)

        // Only fine location is granted; the result reports coarse as denied, and the test expects
        // start to finish enabled and the activity to finish.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        activity.onRequestPermissionsResult(ActivityPermissionRequester.REQUEST_CODE, arrayOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION),
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        TestSupport.drive { started.await() }
        assertTrue(bg.state.enabled)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun showIgnoreBatteryOptimizationsStartsTheSettingsScreenAndMarksItSeen() {
        // Before the settings screen is shown, the request reports seen as false.
        assertFalse(bg.deviceSettings.requestIgnoreBatteryOptimizations()!!.seen)
        // showIgnoreBatteryOptimizations returns true and launches the system screen for this
        // action; afterwards the request is marked seen with a positive timestamp.
        assertTrue(bg.deviceSettings.showIgnoreBatteryOptimizations())
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(app).nextStartedActivity.action)
        val request = bg.deviceSettings.requestIgnoreBatteryOptimizations()!!
        assertTrue(request.seen)
        assertTrue(request.lastSeenAt > 0)
    }

    @Test
    fun turningGpsOffEmitsAProviderChange() {
        val events = mutableListOf<Boolean>()
        bg.onProviderChange { events += it.gps }
        enable()
        // The shadow's provider state changes first, and the broadcast then makes the monitor read
        // it; idle runs the posted work, and exactly one false is expected.
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        app.sendBroadcast(Intent(LocationManager.PROVIDERS_CHANGED_ACTION))
        TestSupport.idle()
        assertEquals(listOf(false), events)
    }

    @Test
    fun losingTheNetworkEmitsAConnectivityChange() {
        val events = mutableListOf<Boolean>()
        bg.onConnectivityChange { events += it.isConnected }
        enable()
        // A null active network is read as disconnected.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        TestSupport.idle()
        assertEquals(listOf(false), events)
    }

    @Test
    fun powerSaveModeEmitsAPowerSaveChange() {
        val events = mutableListOf<Boolean>()
        bg.onPowerSaveChange { events += it.isPowerSaveMode }
        enable()
        powerSave(true)
        assertEquals(listOf(true), events)
        assertTrue(bg.deviceSettings.isPowerSaveMode)
    }

    @Test
    fun theMonitorsStopWhenTrackingIsDisabled() {
        val events = mutableListOf<Boolean>()
        bg.onPowerSaveChange { events += it.isPowerSaveMode }
        enable()
        // After stop, a power-save change must produce no event, so the monitors were
        // unregistered.
        TestSupport.drive { bg.stop() }
        powerSave(true)
        assertTrue(events.isEmpty())
    }

    /**
     * Sets the shadow power-save flag, broadcasts the change, and runs the main looper so
     * receivers finish before the caller asserts.
     */
    private fun powerSave(on: Boolean) {
        shadowOf(app.getSystemService(PowerManager::class.java)).setIsPowerSaveMode(on)
        app.sendBroadcast(Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED))
        TestSupport.idle()
    }

    @Test
    fun anActivityUpdateEmitsAnActivityChange() {
        val events = mutableListOf<String>()
        bg.onActivityChange { events += it.activity }
        enable()
        // Two fixes at 20 and 25 m/s are fed; the test expects a single in_vehicle change, not one
        // per fix.
        TestSupport.feed(app, TestSupport.fix(45.0, -75.0).apply { speed = 20f })
        TestSupport.feed(app, TestSupport.fix(45.0, -75.0).apply { speed = 25f })
        assertEquals(listOf("in_vehicle"), events)
    }

    @Test
    fun aNotificationButtonTapEmitsItsId() {
        bg.config.edit { app.notification.actions = listOf("pause", "resume") }
        val ids = mutableListOf<String>()
        bg.onNotificationAction { ids += it }
        enable()
        // Builds the foreground notification and fires its second action; the emitted id is
        // "resume", the entry at index 1.
        ForegroundNotification.build(app).actions[1].actionIntent.send()
        TestSupport.idle()
        assertEquals(listOf("resume"), ids)
    }
}
