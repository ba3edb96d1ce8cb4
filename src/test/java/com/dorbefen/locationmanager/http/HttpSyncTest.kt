/*
 * Tests HTTP sync against a local tracker server: posting tracked fixes and deleting them after
 * 2xx, keeping records on failure, refreshing the token and retrying after a 401, caching tokens
 * per host, persisting the last location, shaping records with a template and extras, batch
 * thresholds, and the persisted-record cap. Most tests call readyAndStart with config, subscribe
 * to onHttp, feed a fix, and then inspect the server's received bodies and the DataStore count.
 * The server starts with the test instance and is closed in tearDown.
 */
package com.dorbefen.locationmanager.http

import android.app.Application
import com.dorbefen.locationmanager.TestSupport
import com.dorbefen.locationmanager.TestSupport.drive
import com.dorbefen.locationmanager.TestSupport.feed
import com.dorbefen.locationmanager.TestSupport.fix
import com.dorbefen.locationmanager.config.TSConfig
import com.dorbefen.locationmanager.data.DataStore
import com.dorbefen.locationmanager.kotlin.BGGeo
import com.dorbefen.locationmanager.kotlin.TransistorAuthorizationService
import com.dorbefen.locationmanager.kotlin.TransistorToken
import com.dorbefen.locationmanager.kotlin.config.ConfigEditor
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
import org.robolectric.RobolectricTestRunner
import tracker.TrackerServer

@RunWith(RobolectricTestRunner::class)
class HttpSyncTest {
    private lateinit var app: Application
    private val geo get() = BGGeo.instance
    /**
     * A new server for each test instance, so responses queued with respondNext and received
     * bodies are not shared.
     */
    private val server = TrackerServer.start()
    private val locationsUrl get() = server.url() + TransistorToken.LOCATIONS_PATH
    /**
     * Bodies the server received on the locations path.
     */
    private val posted get() = server.bodies(TransistorToken.LOCATIONS_PATH)

    @Before
    fun setUp() {
        app = TestSupport.reset()
    }

    @After
    fun tearDown() = server.close()

    private fun store() = DataStore.getInstance(app)

    /**
     * Applies the config in ready, with an optional token, then starts tracking; both calls run to
     * completion through drive.
     */
    private fun readyAndStart(token: TransistorToken? = null, configure: ConfigEditor.() -> Unit) {
        drive { geo.ready(transistorAuthorizationToken = token, configure = configure) }
        drive { geo.start() }
    }

    /** Feeds a fix to the tracking device; returns the onHttp event that follows. */
    private fun trackedFix(lat: Double, lon: Double): HttpEvent {
        val response = CompletableDeferred<HttpEvent>()
        // Subscribes before feeding so the HttpEvent cannot be missed; the subscription is closed
        // once it arrives.
        val subscription = geo.onHttp { response.complete(it) }
        feed(app, fix(lat, lon, ageMs = 60_000))
        return drive { response.await() }.also { subscription.close() }
    }

    @Test
    fun aTrackedFixIsPostedThenDeletedAfter2xx() {
        readyAndStart { http.url = locationsUrl }
        assertEquals(200, trackedFix(42.87, 74.59).statusCode)
        // The body nests the record as location.coords holding latitude and longitude.
        val coords = JSONObject(posted.single()).getJSONObject("location").getJSONObject("coords")
        assertEquals(42.87, coords.getDouble("latitude"), 1e-9)
        assertEquals(74.59, coords.getDouble("longitude"), 1e-9)
        // After a 200 the posted record is deleted from the store.
        assertEquals(0, store().count())
    }

    @Test
    fun aRecordIsKeptWhenTheServerFails() {
        readyAndStart { http.url = locationsUrl }
        // respondNext makes the server's next reply a 500; the test expects no body in posted and
        // the record kept in the store.
        server.respondNext(500)
        assertEquals(500, trackedFix(42.87, 74.59).statusCode)
        assertTrue(posted.isEmpty())
        assertEquals(1, store().count())
    }

    @Test
    fun a401RefreshesTheTokenAndRetries() {
        // Gets a token from the server's token endpoint for these credentials before tracking
        // starts.
        val token = drive { TransistorAuthorizationService.findOrCreateToken(app, "driver", "secret", server.url()) }
        val authorization = CompletableDeferred<AuthorizationEvent>()
        geo.onAuthorization { authorization.complete(it) }
        readyAndStart(token) {}
        // The first post gets a 401; the test expects a refreshed token, a retry that returns 200,
        // and exactly one posted body.
        server.respondNext(401)
        assertEquals(200, trackedFix(42.87, 74.59).statusCode)
        val event = drive { authorization.await() }
        assertTrue(event.isSuccess)
        val stored = TSConfig.getInstance(app).auth().accessToken
        // The stored access token has changed, and the authorization event reports the new value.
        assertNotEquals(token.accessToken, stored)
        assertEquals(stored, event.response["accessToken"])
        assertEquals(1, posted.size)
    }

    @Test
    fun theTokenServiceCachesTheServersTokenPerHost() {
        val service = TransistorAuthorizationService
        val token = drive { service.findOrCreateToken(app, "driver", "secret", server.url()) }
        assertTrue(token.accessToken.isNotEmpty())
        assertTrue(service.hasToken(app, "127.0.0.1"))
        // A second call for the same host returns an equal token.
        assertEquals(token, drive { service.findOrCreateToken(app, "driver", "secret", server.url()) })
        // destroyToken removes it, so hasToken reports false for that host.
        drive { service.destroyToken(app, server.url()) }
        assertFalse(service.hasToken(app, "127.0.0.1"))
    }

    @Test
    fun lastLocationWithPersistStoresTheFix() {
        // No ready or start call: the fix is only fed to the device, and getLastLocation with
        // persist writes it to the store.
        feed(app, fix(42.87, 74.59))
        drive { geo.getLastLocation(persist = true) }
        TestSupport.until { store().count() == 1 }
        val coords = JSONObject(store().fetch(0)[0].data).getJSONObject("coords")
        assertEquals(42.87, coords.getDouble("latitude"), 1e-9)
    }

    @Test
    fun templateAndExtrasShapeTheRecord() {
        readyAndStart {
            http.url = locationsUrl
            // Placeholders in <%= %> are replaced by record fields; extras become a JSON object,
            // giving {"lat":42.87,"extras":{"route":"5"}}.
            persistence.locationTemplate = """{"lat":<%= latitude %>,"extras":<%= extras %>}"""
            persistence.extras = mapOf("route" to "5")
        }
        trackedFix(42.87, 74.59)
        val record = JSONObject(posted.single()).getJSONObject("location")
        assertEquals("""{"lat":42.87,"extras":{"route":"5"}}""", record.toString())
    }

    @Test
    fun batchesWaitForTheThresholdAndKeepTheBatchSize() {
        readyAndStart {
            http.url = locationsUrl
            http.batchSync = true
            http.maxBatchSize = 2
            // With threshold 3, two stored records are not enough to sync, so flush posts nothing.
            // The tracked fix makes three, which go out as a batch of 2 then a batch of 1.
            http.autoSyncThreshold = 3
        }
        for (i in 1..2) store().persist(TSLocation(app, 1, fix(42.0 + i, 74.0)), true)
        HttpService.getInstance(app).flush()
        assertTrue(posted.isEmpty())
        assertEquals(200, trackedFix(45.0, 74.0).statusCode)
        TestSupport.until { store().count() == 0 }
        assertEquals(listOf(2, 1), posted.map { JSONObject(it).getJSONArray("location").length() })
    }

    @Test
    fun maxRecordsToPersistDropsTheOldest() {
        geo.config.edit { persistence.maxRecordsToPersist = 2 }
        // Records at latitudes 43, 44 and 45 against a cap of 2: the count stays 2 and the first
        // fetched record is 44, so 43, the oldest, was dropped.
        for (i in 1..3) store().persist(TSLocation(app, 1, fix(42.0 + i, 74.0)), true)
        assertEquals(2, store().count())
        assertEquals(44.0, JSONObject(store().fetch(1)[0].data).getJSONObject("coords").getDouble("latitude"), 1e-9)
    }
}
