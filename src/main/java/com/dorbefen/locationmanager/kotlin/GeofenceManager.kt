/*
 * Turns the callback-based geofence operations of the background geolocation adapter into suspend
 * functions. Each call opens a cancellable coroutine and hands the adapter a callback. The
 * coroutine resumes with the result, or throws a RuntimeException carrying the adapter's error
 * text, or a fixed message when that text is null. Geofence wrappers are unwrapped to their
 * tsGeofence on the way in and rebuilt around each TSGeofence on the way out.
 */
package com.dorbefen.locationmanager.kotlin

import android.content.Context
import com.dorbefen.locationmanager.adapter.BackgroundGeolocation
import com.dorbefen.locationmanager.adapter.callback.TSCallback
import com.dorbefen.locationmanager.adapter.callback.TSGeofenceExistsCallback
import com.dorbefen.locationmanager.adapter.callback.TSGetGeofenceCallback
import com.dorbefen.locationmanager.adapter.callback.TSGetGeofencesCallback
import com.dorbefen.locationmanager.geofence.TSGeofence
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

class GeofenceManager internal constructor(private val context: Context) {

  /**
   * Looked up on every access rather than stored, so each call goes through getInstance with this
   * context.
   */
  private val adapter get() = BackgroundGeolocation.getInstance(context)

  suspend fun add(geofence: Geofence): Unit =
    suspendCancellableCoroutine { cont ->
      adapter.addGeofence(geofence.tsGeofence, object : TSCallback {
        override fun onSuccess() { cont.resume(Unit) }
        override fun onFailure(error: String?) {
          cont.resumeWithException(RuntimeException(error ?: "addGeofence failed"))
        }
      })
    }

  /**
   * Sends all geofences in one adapter call, so a single callback settles the whole batch.
   */
  suspend fun addAll(list: List<Geofence>): Unit =
    suspendCancellableCoroutine { cont ->
      adapter.addGeofences(list.map { it.tsGeofence }, object : TSCallback {
        override fun onSuccess() { cont.resume(Unit) }
        override fun onFailure(error: String?) {
          cont.resumeWithException(RuntimeException(error ?: "addGeofences failed"))
        }
      })
    }

  /**
   * The callback has only onResult, with no failure path, so if the adapter never calls it the
   * caller stays suspended until cancelled.
   */
  suspend fun exists(identifier: String): Boolean =
    suspendCancellableCoroutine { cont ->
      adapter.geofenceExists(identifier, object : TSGeofenceExistsCallback {
        override fun onResult(exists: Boolean) { cont.resume(exists) }
      })
    }

  suspend fun get(identifier: String): Geofence =
    suspendCancellableCoroutine { cont ->
      adapter.getGeofence(identifier, object : TSGetGeofenceCallback {
        override fun onSuccess(geofence: TSGeofence) { cont.resume(Geofence(geofence)) }
        override fun onFailure(error: String?) {
          cont.resumeWithException(RuntimeException(error ?: "getGeofence failed"))
        }
      })
    }

  suspend fun getAll(): List<Geofence> =
    suspendCancellableCoroutine { cont ->
      adapter.getGeofences(object : TSGetGeofencesCallback {
        // Each TSGeofence is wrapped in a new Geofence; an empty list resumes with an empty list.
        override fun onSuccess(geofences: MutableList<out TSGeofence>) {
          cont.resume(geofences.map { Geofence(it) })
        }
        override fun onFailure(error: String?) {
          cont.resumeWithException(RuntimeException(error ?: "getGeofences failed"))
        }
      })
    }

  suspend fun remove(identifier: String): Unit =
    suspendCancellableCoroutine { cont ->
      adapter.removeGeofence(identifier, object : TSCallback {
        override fun onSuccess() { cont.resume(Unit) }
        override fun onFailure(error: String?) {
          cont.resumeWithException(RuntimeException(error ?: "removeGeofence failed"))
        }
      })
    }

  suspend fun removeAll(identifiers: List<String>? = null): Unit =
    suspendCancellableCoroutine { cont ->
      val callback = object : TSCallback {
        override fun onSuccess() { cont.resume(Unit) }
        override fun onFailure(error: String?) {
          cont.resumeWithException(RuntimeException(error ?: "removeGeofences failed"))
        }
      }
      // A null argument selects the overload without identifiers, while an empty list is still
      // passed through as a list rather than treated as null.
      if (identifiers != null) adapter.removeGeofences(identifiers, callback)
      else adapter.removeGeofences(callback)
    }
}
