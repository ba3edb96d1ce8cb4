package com.dorbefen.locationmanager.kotlin

import android.content.Context

/** The server authorization settings. */
class Authorization internal constructor(@Suppress("UNUSED_PARAMETER") context: Context)
