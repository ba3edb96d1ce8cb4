package com.dorbefen.locationmanager.activity;

import android.app.Activity;

/**
 * The library's activity, which a location client may be bound to. Nothing more of it is called
 * yet.
 */
public class TSLocationManagerActivity extends Activity {
}
