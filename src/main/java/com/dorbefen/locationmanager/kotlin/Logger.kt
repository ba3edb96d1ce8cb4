/*
 * Gives callers logging, log retrieval, export and log-level control over the TSLog and TSConfig
 * facilities. Message methods write straight to TSLog.logger. The export operations build an
 * SQLQuery from optional start, end, order and limit values and wrap TSLog's callbacks in
 * cancellable coroutines, which resume with the result or throw a RuntimeException. The log level
 * is read from and written to the shared TSConfig, and sound playback goes through the background
 * geolocation adapter.
 */
package com.dorbefen.locationmanager.kotlin

import android.app.Activity
import android.content.Context
import com.dorbefen.locationmanager.adapter.BackgroundGeolocation
import com.dorbefen.locationmanager.adapter.callback.TSCallback
import com.dorbefen.locationmanager.adapter.callback.TSEmailLogCallback
import com.dorbefen.locationmanager.adapter.callback.TSGetLogCallback
import com.dorbefen.locationmanager.config.TSConfig
import com.dorbefen.locationmanager.data.SQLQuery
import com.dorbefen.locationmanager.kotlin.config.LogLevel
import com.dorbefen.locationmanager.logger.TSLog
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

class Logger internal constructor(private val context: Context) {

    /**
     * Fetched through getInstance on each use; only playSound needs it.
     */
    private val adapter: BackgroundGeolocation get() = BackgroundGeolocation.getInstance(context)

    /**
     * A start, end or limit of zero or less leaves that bound unset, so the defaults of 0 mean no
     * time window and no row cap, while order is always set. For example, start=0, end=1000,
     * order=-1, limit=0 sets only end=1000 and order -1.
     */
    private fun buildQuery(start: Long, end: Long, order: Int, limit: Int): SQLQuery {
        val query = SQLQuery.create()
        if (start > 0) query.setStart(start)
        if (end > 0) query.setEnd(end)
        query.setOrder(order)
        if (limit > 0) query.setLimit(limit)
        return query
    }

    // MARK: - Logging

    fun error(message: String) {
        TSLog.logger.error(message)
    }

    fun warn(message: String) {
        TSLog.logger.warn(message)
    }

    fun info(message: String) {
        TSLog.logger.info(message)
    }

    fun debug(message: String) {
        TSLog.logger.debug(message)
    }

    fun notice(message: String) {
        TSLog.logger.info(message) // notice is logged at info level
    }

    fun log(level: String, message: String) {
        // Matching ignores case, so "WARNING" goes to warn, and any unknown level such as
        // "verbose" falls back to debug.
        when (level.lowercase()) {
            "error"              -> TSLog.logger.error(message)
            "warn", "warning"    -> TSLog.logger.warn(message)
            "info"               -> TSLog.logger.info(message)
            "debug"              -> TSLog.logger.debug(message)
            else                 -> TSLog.logger.debug(message)
        }
    }

    // MARK: - Destroy Log

    suspend fun destroyLog(): Unit =
        suspendCancellableCoroutine { cont ->
            TSLog.destroyLog(object : TSCallback {
                // destroyLog passes no query to TSLog, unlike the get, email and upload methods.
                override fun onSuccess() = cont.resume(Unit)
                override fun onFailure(error: String?) {
                    cont.resumeWithException(RuntimeException(error ?: "destroyLog failed"))
                }
            })
        }

    // MARK: - Email Log

    suspend fun emailLog(
        email: String,
        activity: Activity,
        start: Long = 0L,
        end: Long = 0L,
        order: Int = Logger.ORDER_ASC,
        limit: Int = 0
    ): Unit = suspendCancellableCoroutine { cont ->
        TSLog.emailLog(
            activity, email, buildQuery(start, end, order, limit),
            object : TSEmailLogCallback {
                override fun onSuccess() = cont.resume(Unit)
                override fun onFailure(error: String?) {
                    cont.resumeWithException(RuntimeException(error ?: "emailLog failed"))
                }
            }
        )
    }

    // MARK: - Get Log

    suspend fun getLog(
        start: Long = 0L,
        end: Long = 0L,
        order: Int = Logger.ORDER_ASC,
        limit: Int = 0
    ): String = suspendCancellableCoroutine { cont ->
        TSLog.getLog(
            buildQuery(start, end, order, limit),
            object : TSGetLogCallback {
                // Resumes with the log text TSLog returns for the built query.
                override fun onSuccess(log: String) { cont.resume(log) }
                override fun onFailure(error: String?) {
                    cont.resumeWithException(RuntimeException(error ?: "getLog failed"))
                }
            }
        )
    }

    // MARK: - Log Level

    fun getLogLevel(): LogLevel =
        LogLevel.fromValue(TSConfig.getInstance(context).logger().logLevel)

    fun setLogLevel(value: LogLevel) {
        // The level is set on the editor before commit is called; the stored value is
        // LogLevel.value, the same number getLogLevel maps back through fromValue.
        val editor = TSConfig.getInstance(context).edit()
        editor.logger().setLogLevel(value.value)
        editor.commit()
    }

    // MARK: - Play Sound

    /** Play a sound tone. */
    fun playSound(tone: Int) {
        // Passes the tone number straight to the adapter without checking it.
        adapter.startTone(tone)
    }

    // MARK: - Upload Log

    suspend fun uploadLog(
        url: String,
        start: Long = 0L,
        end: Long = 0L,
        order: Int = Logger.ORDER_ASC,
        limit: Int = 0
    ): Unit = suspendCancellableCoroutine { cont ->
        TSLog.uploadLog(
            context, url, buildQuery(start, end, order, limit),
            object : TSCallback {
                // uploadLog hands TSLog the stored context, where emailLog needs an Activity.
                override fun onSuccess() = cont.resume(Unit)
                override fun onFailure(error: String?) {
                    cont.resumeWithException(RuntimeException(error ?: "uploadLog failed"))
                }
            }
        )
    }

    /**
     * These are the order arguments the log methods pass on to buildQuery.
     */
    companion object {
        /** Order oldest → newest (default). */
        const val ORDER_ASC = 1
        /** Order newest → oldest. */
        const val ORDER_DESC = -1
    }
}
