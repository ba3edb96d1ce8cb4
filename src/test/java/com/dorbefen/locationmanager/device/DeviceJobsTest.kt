package com.dorbefen.locationmanager.device

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.PowerManager
import android.provider.Settings
import app.callback.DeferredTask
import com.calvenia.bus_kg.MainActivity
import com.dorbefen.locationmanager.TestSupport
import com.dorbefen.locationmanager.a.r_2
import com.dorbefen.locationmanager.a.t_2
import com.dorbefen.locationmanager.activity.TSLocationManagerActivity
import com.dorbefen.locationmanager.adapter.BackgroundGeolocation
import com.dorbefen.locationmanager.config.TSConfig
import com.dorbefen.locationmanager.core.ForegroundNotification
import com.dorbefen.locationmanager.event.EventManager
import com.dorbefen.locationmanager.kotlin.BGGeo
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceJobsTest {
    private lateinit var app: Application
    private val bg get() = BGGeo.instance

    @Before
    fun setUp() {
        app = TestSupport.reset()
        val events = EventManager.getInstance(app)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        events.ready()
    }

    private fun enable() {
        BackgroundGeolocation.getInstance(app)
        TSConfig.getInstance(app).setEnabled(true)
        TestSupport.idle()
    }

    @Test
    fun startScheduleAnswersFalseWithoutASchedule() {
        assertFalse(bg.startSchedule())
        assertFalse(TSConfig.getInstance(app).schedulerEnabled)
    }

    @Test
    fun aPermissionRequestAnswersItsCallback() {
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        val answers = mutableListOf<Int>()
        DeferredTask(app, arrayListOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION), t_2 { answers += it.status }, 27).run()
        val asked = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(TSLocationManagerActivity::class.java, asked).setup().get()
        assertArrayEquals(arrayOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION), shadowOf(activity).lastRequestedPermission.requestedPermissions)

        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        activity.onRequestPermissionsResult(r_2.REQUEST_CODE, arrayOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION),
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        TestSupport.idle()
        assertEquals(listOf(4), answers) // when in use: no background location
        assertTrue(activity.isFinishing)
    }

    @Test
    fun showIgnoreBatteryOptimizationsStartsTheSettingsScreenAndMarksItSeen() {
        assertFalse(bg.deviceSettings.requestIgnoreBatteryOptimizations()!!.seen)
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
        TSConfig.getInstance(app).setEnabled(false)
        powerSave(true)
        assertTrue(events.isEmpty())
    }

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
        ForegroundNotification.build(app).actions[1].actionIntent.send()
        TestSupport.idle()
        assertEquals(listOf("resume"), ids)
    }
}
