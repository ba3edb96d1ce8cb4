/*
 * Provides a process-wide Kotlin facade over the `BackgroundGeolocation` adapter, built on the
 * application context and exposing helper objects for config, logging, geofences, sensors,
 * storage, authorization and device settings. Reading `instance` before `init` throws
 * `IllegalStateException`. Callback-based adapter operations become suspend functions through
 * `suspendCancellableCoroutine`: each resumes on success and throws `RuntimeException` on failure.
 * Event registration methods wrap each raw event in a Kotlin event type and return an
 * `EventSubscription` whose close action unregisters it. `ready` writes the configuration before
 * asking the adapter to become ready.
 */
package com.dorbefen.locationmanager.kotlin

import android.app.Activity
import android.content.Context
import android.location.Location
import com.dorbefen.locationmanager.adapter.BackgroundGeolocation
import com.dorbefen.locationmanager.adapter.callback.TSCallback
import com.dorbefen.locationmanager.adapter.callback.TSLocationCallback
import com.dorbefen.locationmanager.config.TSConfig
import com.dorbefen.locationmanager.event.EventManager
import com.dorbefen.locationmanager.event.PowerSaveModeChangeEvent
import com.dorbefen.locationmanager.kotlin.config.AuthorizationStrategy
import com.dorbefen.locationmanager.kotlin.config.Config
import com.dorbefen.locationmanager.kotlin.config.ConfigEditor
import com.dorbefen.locationmanager.kotlin.config.TrackingMode
import com.dorbefen.locationmanager.kotlin.events.ActivityChangeEvent
import com.dorbefen.locationmanager.kotlin.events.AuthorizationEvent
import com.dorbefen.locationmanager.kotlin.events.ConnectivityChangeEvent
import com.dorbefen.locationmanager.kotlin.events.EnabledChangeEvent
import com.dorbefen.locationmanager.kotlin.events.GeofenceEvent
import com.dorbefen.locationmanager.kotlin.events.GeofencesChangeEvent
import com.dorbefen.locationmanager.kotlin.events.HeartbeatEvent
import com.dorbefen.locationmanager.kotlin.events.HttpEvent
import com.dorbefen.locationmanager.kotlin.events.LocationEvent
import com.dorbefen.locationmanager.kotlin.events.PowerSaveChangeEvent
import com.dorbefen.locationmanager.kotlin.events.ProviderChangeEvent
import com.dorbefen.locationmanager.kotlin.events.ScheduleEvent
import com.dorbefen.locationmanager.location.TSCurrentPositionRequest
import com.dorbefen.locationmanager.location.TSLocation
import com.dorbefen.locationmanager.location.TSLocationManager
import com.dorbefen.locationmanager.location.TSWatchPositionRequest
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Kotlin wrapper around [BackgroundGeolocation].
 *
 * Call `BGGeo.init(context)` once, then use `BGGeo.instance`.
 */
class BGGeo private constructor(private val context: Context) {
    /**
     * Each helper below is built once per BGGeo instance, all from the same application context
     * passed to the private constructor.
     */
    val config = Config(context)
    val logger = Logger(context)
    val geofences = GeofenceManager(context)
    val sensors = Sensors(context)
    val app = App(context)
    val store = DataStore(context)
    val authorization = Authorization(context)
    val deviceSettings = DeviceSettings(context)

    /**
     * Not cached: every access calls `getInstance(context)`, so each method talks to whatever
     * adapter that call returns at that moment.
     */
    private val adapter: BackgroundGeolocation
        get() = BackgroundGeolocation.getInstance(context)

    companion object {
        // `@Volatile` makes a write by `init` on one thread visible to reads of `instance` on
        // another. There is no lock, so calling `init` again replaces the instance and all its
        // helper objects.
        @Volatile private var INSTANCE: BGGeo? = null

        val instance: BGGeo
            get() = INSTANCE ?: throw IllegalStateException("BGGeo.init(context) must be called before accessing BGGeo.instance")

        fun init(context: Context) {
            // The application context is stored so the singleton does not keep an Activity alive.
            INSTANCE = BGGeo(context.applicationContext)
        }
    }

    fun changePace(isMoving: Boolean) {
        adapter.changePace(isMoving)
    }

    /**
     * Suspends until the request delivers one location or an error. An error code becomes a
     * `RuntimeException` carrying that code. No cancellation handler is registered, so cancelling
     * the caller does not withdraw the request from the adapter.
     */
    suspend fun getCurrentPosition(
        timeout: Int = 30,
        desiredAccuracy: Double = 0.0,
        maximumAge: Long = 0L,
        samples: Int = 3,
        persist: Boolean = true,
        extras: Map<String, Any>? = null,
        ): LocationEvent = suspendCancellableCoroutine { cont ->
        val builder = TSCurrentPositionRequest.Builder(context)
            .setTimeout(timeout)
            .setDesiredAccuracy(desiredAccuracy)
            .setMaximumAge(maximumAge)
            .setSamples(samples)
            .setPersist(persist) as TSCurrentPositionRequest.Builder
        // Extras are converted with `JSONObject(Map)` and set only when given, so a null map
        // leaves the builder's extras untouched.
        if (extras != null) {
            builder.setExtras(JSONObject(extras))
        }
        // `setCallback` is cast back to `TSCurrentPositionRequest.Builder`, just as the chained
        // setters are above, so that `build()` yields this request type.
        val request = (builder
            .setCallback(object : TSLocationCallback {
                override fun onLocation(event: com.dorbefen.locationmanager.event.LocationEvent) {
                    cont.resume(LocationEvent(event))
                }
                override fun onError(errorCode: Int?) {
                    cont.resumeWithException(RuntimeException("getCurrentPosition error: $errorCode"))
                }
            }) as TSCurrentPositionRequest.Builder)
            .build()
        adapter.getCurrentPosition(request)
    }

    /**
     * Unlike `getCurrentPosition`, this never throws for a location failure: both `onFailure` and
     * any exception while wrapping resolve to null.
     */
    suspend fun getLastLocation(persist: Boolean = false): LocationEvent? {
        return suspendCancellableCoroutine { cont ->
            TSLocationManager.getInstance(context).getLastLocation(
                object: TSLocationManager.LocationCallback {
                    override fun onLocation(loc: Location) {
                        try {
                            val location = TSLocation(context, 2, loc)
                            if (persist) {
                                // Persisting happens before the event is built. An exception
                                // thrown here is caught below and also yields null.
                                com.dorbefen.locationmanager.data.DataStore.getInstance(context).tryPersist(location, true)
                            }
                            val event = com.dorbefen.locationmanager.event.LocationEvent.buildWithTSLocation(location)
                            cont.resume(LocationEvent(event))
                        } catch (e: Exception) {
                            // Because errors resolve to null, callers cannot tell a wrapping
                            // failure from a provider failure.
                            cont.resume(null)
                        }
                    }
                    override fun onFailure(message: String) {
                        cont.resume(null)
                    }
                }
            )
        }
    }

    /**
     * Rebuilt on every read from the current `TSConfig` values and the adapter's odometer,
     * converted to Double, so two reads can differ.
     */
    val state: State
        get() {
            val cfg = TSConfig.getInstance(context)
            return State(
                cfg.enabled,
                cfg.isMoving,
                TrackingMode.fromValue(cfg.trackingMode),
                adapter.getOdometer().toDouble(),
                cfg.odometerError,
                cfg.schedulerEnabled,
                cfg.didDeviceReboot(),
                cfg.isFirstBoot
            )
        }

    /**
     * The subscription's close action calls `close()` on the token returned by the adapter; the
     * other adapter-backed `on…` methods follow the same pattern.
     */
    fun onActivityChange(callback: (ActivityChangeEvent) -> Unit): EventSubscription {
        val token = adapter.onActivityChange { event -> callback(ActivityChangeEvent(event)) }
        return EventSubscription { token.close() }
    }

    /**
     * Bypasses the adapter and registers straight with `EventManager` under the "authorization"
     * key. Removal must pass the same listener object, which is why the lambda is kept in a local
     * variable.
     */
    fun onAuthorization(callback: (AuthorizationEvent) -> Unit): EventSubscription {
        val em = EventManager.getInstance(context)
        val listener: EventManager.EventListener<com.dorbefen.locationmanager.event.AuthorizationEvent> =
            EventManager.EventListener { event -> callback(AuthorizationEvent(event)) }
        em.addListener("authorization", listener)
        return EventSubscription { em.removeListener("authorization", listener) }
    }

    fun onConnectivityChange(callback: (ConnectivityChangeEvent) -> Unit): EventSubscription {
        val token = adapter.onConnectivityChange { event -> callback(ConnectivityChangeEvent(event)) }
        return EventSubscription { token.close() }
    }

    fun onEnabledChange(callback: (EnabledChangeEvent) -> Unit): EventSubscription {
        val token = adapter.onEnabledChange { enabled -> callback(EnabledChangeEvent(enabled)) }
        return EventSubscription { token.close() }
    }

    fun onGeofence(callback: (GeofenceEvent) -> Unit): EventSubscription {
        val token = adapter.onGeofence { event -> callback(GeofenceEvent(event)) }
        return EventSubscription { token.close() }
    }

    fun onGeofencesChange(callback: (GeofencesChangeEvent) -> Unit): EventSubscription {
        val token = adapter.onGeofencesChange { event -> callback(GeofencesChangeEvent(event)) }
        return EventSubscription { token.close() }
    }

    fun onHeartbeat(callback: (HeartbeatEvent) -> Unit): EventSubscription {
        val token = adapter.onHeartbeat { event -> callback(HeartbeatEvent(event)) }
        return EventSubscription { token.close() }
    }

    fun onHttp(callback: (HttpEvent) -> Unit): EventSubscription {
        val token = adapter.onHttp { response -> callback(HttpEvent(response)) }
        return EventSubscription { token.close() }
    }

    /**
     * `onError` is empty, so only successful locations reach the callback and errors are dropped.
     */
    fun onLocation(callback: (LocationEvent) -> Unit): EventSubscription {
        val token = adapter.onLocation(object : TSLocationCallback {
            override fun onLocation(event: com.dorbefen.locationmanager.event.LocationEvent) {
                callback(LocationEvent(event))
            }
            override fun onError(errorCode: Int?) {}
        })
        return EventSubscription { token.close() }
    }

    /**
     * Same wrapping as `onLocation`, registered through `onMotionChange`; errors are likewise
     * ignored.
     */
    fun onMotionChange(callback: (LocationEvent) -> Unit): EventSubscription {
        val token = adapter.onMotionChange(object : TSLocationCallback {
            override fun onLocation(event: com.dorbefen.locationmanager.event.LocationEvent) {
                callback(LocationEvent(event))
            }
            override fun onError(errorCode: Int?) {}
        })
        return EventSubscription { token.close() }
    }

    fun onNotificationAction(callback: (String) -> Unit): EventSubscription {
        val token = adapter.onNotificationAction { action -> callback(action) }
        return EventSubscription { token.close() }
    }

    fun onPowerSaveChange(callback: (PowerSaveChangeEvent) -> Unit): EventSubscription {
        // The raw Boolean is first wrapped in the library's `PowerSaveModeChangeEvent` because
        // `PowerSaveChangeEvent` is constructed from that type.
        val token = adapter.onPowerSaveChange { isPowerSaveMode -> callback(PowerSaveChangeEvent(PowerSaveModeChangeEvent(isPowerSaveMode))) }
        return EventSubscription { token.close() }
    }

    fun onProviderChange(callback: (ProviderChangeEvent) -> Unit): EventSubscription {
        val token = adapter.onLocationProviderChange { event -> callback(ProviderChangeEvent(event)) }
        return EventSubscription { token.close() }
    }

    fun onSchedule(callback: (ScheduleEvent) -> Unit): EventSubscription {
        // Only `event.state` is forwarded to the Kotlin event.
        val token = adapter.onSchedule { event -> callback(ScheduleEvent(event.state)) }
        return EventSubscription { token.close() }
    }

    /**
     * The `configure` block is applied as follows: on first boot it is applied whatever `reset`
     * is; otherwise, with `reset`=true, stored config is reset and then `configure` applied; with
     * `reset`=false, `configure` is skipped and stored config is kept. The token block runs in
     * every case.
     */
    suspend fun ready(
        reset: Boolean = true,
        transistorAuthorizationToken: TransistorToken? = null,
        configure: ConfigEditor.() -> Unit,
    ) {
        return suspendCancellableCoroutine { cont ->
            val cfg = TSConfig.getInstance(context)
            if (cfg.isFirstBoot) {
                config.edit(configure)
            } else if (reset) {
                cfg.reset()
                config.edit(configure)
            }
            // This runs after `configure`, so its HTTP URL and JWT authorization values override
            // any set in the configure block.
            if (transistorAuthorizationToken != null) {
                config.edit {
                    http.url = transistorAuthorizationToken.apiUrl
                    authorization.strategy = AuthorizationStrategy.JWT
                    authorization.accessToken = transistorAuthorizationToken.accessToken
                    authorization.refreshToken = transistorAuthorizationToken.refreshToken
                    authorization.refreshUrl = transistorAuthorizationToken.refreshUrl
                    authorization.refreshPayload = TransistorToken.REFRESH_PAYLOAD
                    authorization.expires = transistorAuthorizationToken.expires
                }
            }

            // The coroutine resumes only when the adapter reports ready. A null error message is
            // replaced with "ready failed".
            adapter.ready(object : TSCallback {
                override fun onSuccess() {
                    cont.resume(Unit)
                }
                override fun onFailure(error: String?) {
                    cont.resumeWithException(RuntimeException(error ?: "ready failed"))
                }
            })
        }
    }

    fun removeListeners() {
        adapter.removeListeners()
    }

    /**
     * Equivalent to `setOdometer(0.0)`, and resolves with the same location event.
     */
    suspend fun resetOdometer(): LocationEvent = setOdometer(0.0)

    fun setActivity(activity: Activity) {
        adapter.setActivity(activity)
    }

    /**
     * Resolves with the location event passed to the callback, or throws with the error code
     * embedded in the message.
     */
    suspend fun setOdometer(odometer: Double): LocationEvent =
        suspendCancellableCoroutine { cont ->
            adapter.setOdometer(odometer, object : TSLocationCallback {
                override fun onLocation(event: com.dorbefen.locationmanager.event.LocationEvent) {
                    cont.resume(LocationEvent(event))
                }
                override fun onError(errorCode: Int?) {
                    cont.resumeWithException(RuntimeException("setOdometer error: $errorCode"))
                }
            })
        }

    /**
     * Suspends until the adapter's callback fires; a null error message is replaced with "start
     * failed".
     */
    suspend fun start() {
        return suspendCancellableCoroutine { cont ->
            adapter.start(object : TSCallback {
                override fun onSuccess() {
                    cont.resume(Unit)
                }
                override fun onFailure(error: String?) {
                    cont.resumeWithException(RuntimeException(error ?: "start failed"))
                }
            })
        }
    }

    /**
     * Same suspend pattern as `start`, using the fallback message "startGeofences failed".
     */
    suspend fun startGeofences() {
        return suspendCancellableCoroutine { cont ->
            adapter.startGeofences(object : TSCallback {
                override fun onSuccess() {
                    cont.resume(Unit)
                }
                override fun onFailure(error: String?) {
                    cont.resumeWithException(RuntimeException(error ?: "startGeofences failed"))
                }
            })
        }
    }

    /**
     * Returns the adapter's Boolean result unchanged.
     */
    fun startSchedule(): Boolean {
        return adapter.startSchedule()
    }

    /**
     * Same suspend pattern as `start`, using the fallback message "stop failed".
     */
    suspend fun stop(): Unit = suspendCancellableCoroutine { cont ->
        adapter.stop(object : TSCallback {
            override fun onSuccess() {
                cont.resume(Unit)
            }
            override fun onFailure(error: String?) {
                cont.resumeWithException(RuntimeException(error ?: "stop failed"))
            }
        })
    }

    fun stopSchedule() {
        adapter.stopSchedule()
    }

    /**
     * Not a suspend function: `success` and `failure` are plain callbacks that the request invokes
     * directly.
     */
    fun watchPosition(
        interval: Long = 1000L,
        timeout: Int = 60,
        persist: Boolean = false,
        extras: Map<String, Any>? = null,
        success: (LocationEvent) -> Unit,
        failure: (Int) -> Unit,
        ): EventSubscription {
        // As in `getCurrentPosition`, the setter chain is cast back to
        // `TSWatchPositionRequest.Builder` to keep its subtype methods.
        val builder = TSWatchPositionRequest.Builder(context)
            .setInterval(interval)
            .setTimeout(timeout)
            .setPersist(persist) as TSWatchPositionRequest.Builder
        if (extras != null) {
            builder.setExtras(JSONObject(extras))
        }
        val request = (builder
            .setCallback(object : TSLocationCallback {
                override fun onLocation(event: com.dorbefen.locationmanager.event.LocationEvent) {
                    success(LocationEvent(event))
                }
                override fun onError(errorCode: Int?) {
                    // A null error code reaches `failure` as -1, so the callback always receives
                    // an Int.
                    failure(errorCode ?: -1)
                }
            }) as TSWatchPositionRequest.Builder)
            .build()
        adapter.watchPosition(request)
        // Closing the subscription calls `stopWatchPosition`, which is given no reference to this
        // request. Both outcome callbacks are empty, so success and failure of the stop are not
        // reported.
        return EventSubscription {
            adapter.stopWatchPosition(object : TSCallback {
                override fun onSuccess() {}
                override fun onFailure(error: String?) {}
            })
        }
    }
}
