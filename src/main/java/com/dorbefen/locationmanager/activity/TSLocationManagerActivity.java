package com.dorbefen.locationmanager.activity;

import android.app.Activity;

import tasks.Task;

/**
 * The library's activity, which a location client may be bound to, and which asks the user on the
 * library's behalf.
 */
public class TSLocationManagerActivity extends Activity {
    /** The request it was started for completed (CallbackAdapter). */
    public void a(Task task) {
        throw new UnsupportedOperationException("not yet: [device]");
    }
}
