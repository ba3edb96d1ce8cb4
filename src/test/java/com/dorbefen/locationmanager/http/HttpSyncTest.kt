package com.dorbefen.locationmanager.http

import android.content.Context
import com.calvenia.bus_kg.MainActivity
import com.dorbefen.locationmanager.TestSupport
import com.dorbefen.locationmanager.config.TSConfig
import com.dorbefen.locationmanager.core.LocationTriggerDispatcher
import com.dorbefen.locationmanager.data.DataStore
import com.dorbefen.locationmanager.event.EventManager
import com.dorbefen.locationmanager.kotlin.BGGeo
import com.dorbefen.locationmanager.kotlin.TransistorAuthorizationService
import com.dorbefen.locationmanager.kotlin.TransistorToken
import com.dorbefen.locationmanager.kotlin.events.AuthorizationEvent
import com.dorbefen.locationmanager.kotlin.events.HttpEvent
import com.dorbefen.locationmanager.location.TSLocation
import kotlinx.coroutines.CompletableDeferred
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import tracker.TrackerServer

@RunWith(RobolectricTestRunner::class)
class HttpSyncTest {
    private lateinit var context: Context
    private val server = TrackerServer.start()
    private val locationsUrl get() = server.url() + TransistorToken.LOCATIONS_PATH

    @Before
    fun setUp() {
        context = TestSupport.reset()
        val events = EventManager.getInstance(context)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        events.ready()
        TSConfig.getInstance(context).setEnabled(true)
    }

    @After
    fun tearDown() = server.close()

    private fun store() = DataStore.getInstance(context)

    /** A tracked fix handed to persistence and sync; returns the first onHttp event that follows. */
    private fun track(lat: Double, lon: Double): HttpEvent {
        val response = CompletableDeferred<HttpEvent>()
        val subscription = BGGeo.instance.onHttp { response.complete(it) }
        LocationTriggerDispatcher.getInstance(context).handleLocation(TSLocation(context, 1, TestSupport.fix(lat, lon)), false)
        return TestSupport.drive { response.await() }.also { subscription.close() }
    }

    @Test
    fun aTrackedFixIsPostedThenDeletedAfter2xx() {
        BGGeo.instance.config.edit { http.url = locationsUrl }
        assertEquals(200, track(42.87, 74.59).statusCode)
        val posted = JSONObject(server.bodies(TransistorToken.LOCATIONS_PATH).single()).getJSONObject("location")
        assertEquals(42.87, posted.getJSONObject("coords").getDouble("latitude"), 1e-9)
        assertEquals(74.59, posted.getJSONObject("coords").getDouble("longitude"), 1e-9)
        assertEquals(0, store().count())
    }

    @Test
    fun aRecordIsKeptWhenTheServerFails() {
        BGGeo.instance.config.edit { http.url = locationsUrl }
        server.respondNext(500)
        assertEquals(500, track(42.87, 74.59).statusCode)
        assertTrue(server.bodies(TransistorToken.LOCATIONS_PATH).isEmpty())
        assertEquals(1, store().count())
    }

    @Test
    fun a401RefreshesTheTokenAndRetries() {
        val token = TestSupport.drive { TransistorAuthorizationService.findOrCreateToken(context, "driver", "secret", server.url()) }
        BGGeo.instance.config.edit {
            http.url = token.apiUrl
            authorization.accessToken = token.accessToken
            authorization.refreshToken = token.refreshToken
            authorization.refreshUrl = token.refreshUrl
            authorization.refreshPayload = mapOf("refresh_token" to "{refreshToken}")
        }
        val authorization = CompletableDeferred<AuthorizationEvent>()
        BGGeo.instance.onAuthorization { authorization.complete(it) }
        server.respondNext(401)
        assertEquals(200, track(42.87, 74.59).statusCode)
        val event = TestSupport.drive { authorization.await() }
        assertTrue(event.isSuccess)
        val stored = TSConfig.getInstance(context).auth().accessToken
        assertNotEquals(token.accessToken, stored)
        assertEquals(stored, event.response["accessToken"])
        assertEquals(1, server.bodies(TransistorToken.LOCATIONS_PATH).size)
    }

    @Test
    fun theTokenServiceCachesTheServersTokenPerHost() {
        val service = TransistorAuthorizationService
        val token = TestSupport.drive { service.findOrCreateToken(context, "driver", "secret", server.url()) }
        assertTrue(token.accessToken.isNotEmpty())
        assertTrue(service.hasToken(context, "127.0.0.1"))
        assertEquals(token, TestSupport.drive { service.findOrCreateToken(context, "driver", "secret", server.url()) })
        TestSupport.drive { service.destroyToken(context, server.url()) }
        assertFalse(service.hasToken(context, "127.0.0.1"))
    }

    @Test
    fun templateAndExtrasShapeTheRecord() {
        BGGeo.instance.config.edit {
            http.url = locationsUrl
            persistence.locationTemplate = """{"lat":<%= latitude %>,"extras":<%= extras %>}"""
            persistence.extras = mapOf("route" to "5")
        }
        track(42.87, 74.59)
        val posted = JSONObject(server.bodies(TransistorToken.LOCATIONS_PATH).single()).getJSONObject("location")
        assertEquals("""{"lat":42.87,"extras":{"route":"5"}}""", posted.toString())
    }

    @Test
    fun batchesWaitForTheThresholdAndKeepTheBatchSize() {
        BGGeo.instance.config.edit {
            http.url = locationsUrl
            http.batchSync = true
            http.maxBatchSize = 2
            http.autoSyncThreshold = 3
        }
        for (i in 1..2) store().persist(TSLocation(context, 1, TestSupport.fix(42.0 + i, 74.0)), false)
        HttpService.getInstance(context).flush()
        assertTrue(server.bodies(TransistorToken.LOCATIONS_PATH).isEmpty())
        assertEquals(200, track(45.0, 74.0).statusCode)
        TestSupport.drive { while (store().count() > 0) kotlinx.coroutines.delay(10) }
        val batches = server.bodies(TransistorToken.LOCATIONS_PATH).map { JSONObject(it).getJSONArray("location").length() }
        assertEquals(listOf(2, 1), batches)
    }

    @Test
    fun maxRecordsToPersistDropsTheOldest() {
        BGGeo.instance.config.edit { persistence.maxRecordsToPersist = 2 }
        for (i in 1..3) store().persist(TSLocation(context, 1, TestSupport.fix(42.0 + i, 74.0)), false)
        assertEquals(2, store().count())
        assertEquals(44.0, JSONObject(store().fetch(1)[0].data).getJSONObject("coords").getDouble("latitude"), 1e-9)
    }
}
