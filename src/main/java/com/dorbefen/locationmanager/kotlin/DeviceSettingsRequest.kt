/*
 * Exposes a device settings request's action, seen flag and last-seen time; the map casts throw if
 * a key is missing.
 */
package com.dorbefen.locationmanager.kotlin

class DeviceSettingsRequest internal constructor(
    private val req: com.dorbefen.locationmanager.device.DeviceSettingsRequest
) {
    val action: String get() = req.action
    val seen: Boolean get() = req.toMap()["seen"] as Boolean
    val lastSeenAt: Long get() = req.toMap()["lastSeenAt"] as Long
}
