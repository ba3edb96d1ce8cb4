package com.dorbefen.locationmanager.kotlin.config

import android.content.Context
import com.dorbefen.locationmanager.config.TSConfig

/**
 * Kotlin front of [TSConfig]: typed read views of each group, and [edit], which applies a block of
 * changes as one commit.
 */
class Config(private val context: Context) {
    /**
     * Each view is created once per Config instance.
     */
    val app = AppConfig(context)
    val http = HttpConfig(context)
    val logger = LoggerConfig(context)
    val persistence = PersistenceConfig(context)
    val activity = ActivityConfig(context)
    val filter = LocationFilterConfig(context)

    /** Runs [block] on one editor and commits it once. */
    fun edit(block: ConfigEditor.() -> Unit) {
        // One editor for the whole block, so all its changes commit together. If the block throws,
        // commit is not reached.
        val editor = TSConfig.getInstance(context).edit()
        ConfigEditor(editor).block()
        editor.commit()
    }
}
