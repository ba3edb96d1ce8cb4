package com.dorbefen.locationmanager.kotlin

import android.content.Context

/** The library's location store. */
class DataStore internal constructor(@Suppress("UNUSED_PARAMETER") context: Context)
