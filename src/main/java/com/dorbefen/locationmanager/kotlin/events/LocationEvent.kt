/*
 * Wraps a Java location event and exposes its data as typed Kotlin properties. Simple values are
 * read straight from the wrapped event. Nested data such as geofence, battery and activity is read
 * from the event's toMap() output and turned into small data classes, and any missing or wrongly
 * typed entry becomes null. Lazy properties compute once per wrapper, while plain getters
 * recompute on every access.
 */
package com.dorbefen.locationmanager.kotlin.events

import android.location.Location
import android.os.Build
import com.dorbefen.locationmanager.util.Util
import org.json.JSONException
import org.json.JSONObject

class LocationEvent(private val event: com.dorbefen.locationmanager.event.LocationEvent) {
    /**
     * Computed once on first access; a missing or non-String "uuid" entry gives null.
     */
    val uuid: String? by lazy {
        event.toMap()["uuid"] as? String
    }

    val event_ get() =  event.event

    @get:Throws(JSONException::class)
    val extras: Map<String, Any>? get() =  event.extras?.let {
        Util.toMap(it)
    }

    val location: Location get() =  event.location

    /**
     * A missing or non-Boolean "mock" entry yields false, and toMap() is called again on each
     * read.
     */
    val isMock: Boolean get() =  event.toMap()["mock"] as? Boolean ?: false

    val isMoving: Boolean get() =  event.isMoving

    val odometer get() =  event.odometer

    val odometerError get() =  event.odometerError

    val isSample: Boolean get() =  event.toMap()["sample"] as? Boolean ?: false

    /**
     * Any Number is widened, so an Int 5 becomes 5.0; other types give null.
     */
    val age: Double? by lazy {
        (event.toMap()["age"] as? Number)?.toDouble()
    }

    val timestamp: String get() =  event.timestamp

    val recordedAt: String get() =  event.recordedAt

    val geofence: GeofenceTrigger? by lazy {
        (event.toMap()["geofence"] as? Map<*, *>)?.let {
            GeofenceTrigger(
                identifier = it["identifier"] as? String,
                action = it["action"] as? String,
                timestamp = it["timestamp"] as? String,
                extras = it["extras"] as? Map<String, Any>
            )
        }
    }

    // Accuracy values that are unavailable are reported as -1
    val coords: Coords? by lazy {
        event.location?.let {
            // The accuracy getters for speed, altitude and bearing need API 26 (O), so older
            // devices always take the -1.0F branch.
            Build.VERSION.SDK_INT.let { androidSdkVersion ->
                Coords(
                    it.latitude,
                    it.longitude,
                    accuracy = if (it.hasAccuracy()) it.accuracy else null,
                    speed = if (it.hasSpeed()) it.speed else null,
                    speedAccuracy = if (androidSdkVersion >= Build.VERSION_CODES.O && it.hasSpeedAccuracy()) it.speedAccuracyMetersPerSecond else -1.0F,
                    altitude = if (it.hasAltitude()) it.altitude else null,
                    altitudeAccuracy = if (androidSdkVersion >= Build.VERSION_CODES.O && it.hasVerticalAccuracy()) it.verticalAccuracyMeters else -1.0F,
                    heading = if (it.hasBearing()) it.bearing else null,
                    headingAccuracy = if (androidSdkVersion >= Build.VERSION_CODES.O && it.hasBearingAccuracy()) it.bearingAccuracyDegrees else -1.0F
                )
            }
        }
    }

    val battery: Battery? by lazy {
        (event.toMap()["battery"] as? Map<*, *>)?.let {
            Battery(
                level = (it["level"] as? Number)?.toFloat(),
                isCharging = it["is_charging"] as? Boolean
            )
        }
    }

    val activity: Activity? by lazy {
        (event.toMap()["activity"] as? Map<*, *>)?.let {
            Activity(
                type = it["type"] as? String,
                confidence = (it["confidence"] as? Number)?.toInt()
            )
        }
    }

    @Throws(JSONException::class)
    fun toJson(): JSONObject = event.toJson()

    fun toMap(): Map<String, Any> = event.toMap()

    data class Battery(val level: Float?, val isCharging: Boolean?)
    data class Activity(val type: String?, val confidence: Int?)
    data class Coords(
        val latitude: Double,
        val longitude: Double,
        val accuracy: Float?,
        val speed: Float?,
        val speedAccuracy: Float?,
        val altitude: Double?,
        val altitudeAccuracy: Float?,
        val heading: Float?,
        val headingAccuracy: Float?
    )
    data class GeofenceTrigger(
        val identifier: String?,
        val action: String?,
        val timestamp: String?,
        val extras: Map<String, Any>?
    )
}
