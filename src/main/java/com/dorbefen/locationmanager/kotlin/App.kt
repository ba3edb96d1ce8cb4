package com.dorbefen.locationmanager.kotlin

import android.content.Context

/** The host app's facets of the library. */
class App internal constructor(@Suppress("UNUSED_PARAMETER") context: Context)
