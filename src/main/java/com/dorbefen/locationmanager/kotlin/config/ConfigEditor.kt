package com.dorbefen.locationmanager.kotlin.config

import com.dorbefen.locationmanager.config.edit.Editor

/** The group editors over one [Editor]; nothing here commits (see [Config.edit]). */
class ConfigEditor(editor: Editor) {
    /**
     * Every group writes to the same editor, so one commit applies the changes of all groups.
     */
    val app = AppConfigEditor(editor)
    val geolocation = GeolocationConfigEditor(editor)
    val http = HttpConfigEditor(editor)
    val logger = LoggerConfigEditor(editor)
    val persistence = PersistenceConfigEditor(editor)
    val activity = ActivityConfigEditor(editor)
    val authorization = AuthorizationConfigEditor(editor)
}
