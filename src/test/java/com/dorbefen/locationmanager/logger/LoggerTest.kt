/*
 * Tests the Logger reached through BGGeo.instance after test state is reset. It covers level
 * filtering, getLog's time range, order and limit, and destroyLog. It also covers emailing the log
 * as an attachment, uploading it over HTTP, and sounds that play only with debug on. Writes such
 * as info and warn are called directly, while reads and the calls that do I/O go through
 * TestSupport.drive.
 */
package com.dorbefen.locationmanager.logger

import android.app.Activity
import android.content.Intent
import android.media.ToneGenerator
import android.net.Uri
import com.dorbefen.locationmanager.TestSupport
import com.dorbefen.locationmanager.config.TSConfig
import com.dorbefen.locationmanager.kotlin.BGGeo
import com.dorbefen.locationmanager.kotlin.Logger
import com.dorbefen.locationmanager.kotlin.config.LogLevel
import com.sun.net.httpserver.HttpServer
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
import org.robolectric.shadows.ShadowToneGenerator
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class LoggerTest {
    private lateinit var logger: Logger
    private lateinit var config: TSConfig

    @Before
    fun setUp() {
        config = TSConfig.getInstance(TestSupport.reset()) // the config gives the logger its store
        // Lets the work started by the reset finish before the logger is used.
        TestSupport.idle()
        logger = BGGeo.instance.logger
    }

    private fun log(start: Long = 0, end: Long = 0, order: Int = Logger.ORDER_ASC, limit: Int = 0) =
        TestSupport.drive { logger.getLog(start, end, order, limit) }

    @Test
    fun storesOnlyMessagesAtOrAboveTheLevel() {
        logger.setLogLevel(LogLevel.WARNING)
        logger.info("below-level")
        logger.warn("at-level")
        val text = log()
        assertTrue(text.contains("WARN at-level"))
        assertFalse(text.contains("below-level"))
    }

    @Test
    fun getLogHonoursRangeOrderAndLimit() {
        logger.info("entry-a")
        // The 2 ms sleeps give each entry a distinct time, so the start and end bracket only
        // entry-b and entry-c.
        Thread.sleep(2)
        val start = System.currentTimeMillis()
        logger.info("entry-b")
        Thread.sleep(2)
        logger.info("entry-c")
        val end = System.currentTimeMillis()
        Thread.sleep(2)
        logger.info("entry-d")
        // With a limit of 1, ascending order returns the earlier entry in range and descending the
        // later one.
        assertEquals("entry-b", Regex("entry-.").findAll(log(start, end, Logger.ORDER_ASC, 1)).single().value)
        assertEquals("entry-c", Regex("entry-.").findAll(log(start, end, Logger.ORDER_DESC, 1)).single().value)
    }

    @Test
    fun destroyLogEmptiesTheLog() {
        logger.info("before-destroy")
        TestSupport.drive { logger.destroyLog() }
        assertFalse(log().contains("before-destroy"))
    }

    @Test
    fun emailLogSendsTheLogToTheAddress() {
        // emailLog starts its send intent from this activity, where the shadow can capture it.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        logger.info("mailed-entry")
        TestSupport.drive { logger.emailLog("dev@example.com", activity) }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, intent.action)
        assertArrayEquals(arrayOf("dev@example.com"), intent.getStringArrayExtra(Intent.EXTRA_EMAIL))
        // The intent's stream extra is resolved through the content resolver to read the attached
        // log text.
        val attached = activity.contentResolver.openInputStream(intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!)!!
        assertTrue(attached.bufferedReader().readText().contains("mailed-entry"))
    }

    @Test
    fun uploadLogPostsTheLogAndReportsARefusedUrl() {
        var body = ""
        // Port 0 lets the system pick a free port. The handler records the body and answers 200
        // with no response body (length -1).
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/log") { exchange ->
            body = exchange.requestBody.readBytes().decodeToString()
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        server.start()
        try {
            logger.info("uploaded-entry")
            TestSupport.drive { logger.uploadLog("http://127.0.0.1:${server.address.port}/log") }
            assertTrue(body.contains("uploaded-entry"))
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0)
        }
        // Nothing is expected to accept on port 1 of the loopback address, so the upload must
        // fail.
        assertTrue(runCatching { TestSupport.drive { logger.uploadLog("http://127.0.0.1:1/log") } }.isFailure)
    }

    @Test
    fun debugSoundsPlayOnlyWithDebugOn() {
        logger.playSound(ToneGenerator.TONE_PROP_BEEP)
        // Debug is still off at this point, so no tone is played.
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty())
        config.edit().also { it.logger().setDebug(true) }.commit()
        logger.playSound(ToneGenerator.TONE_PROP_BEEP)
        TSMediaPlayer.getInstance().debug(config.context, "tslocationmanager_zap_fast")
        // With debug on, the beep and the media player's debug sound give exactly two tones, in
        // this order.
        assertEquals(listOf(ToneGenerator.TONE_PROP_BEEP, ToneGenerator.TONE_PROP_PROMPT), ShadowToneGenerator.getPlayedTones().map { it.type() })
    }
}
