package com.dorbefen.locationmanager.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.N_2;

import app.callback.CallbackAdapter;

import com.dorbefen.locationmanager.a.b_2;
import com.dorbefen.locationmanager.core.s_2;

import java.util.ArrayList;

import tasks.Task;
import tasks.TaskExecutors;

/**
 * The library's activity, which a location client may be bound to, and which asks the user on the
 * library's behalf.
 */
public class TSLocationManagerActivity extends N_2 {
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static volatile s_2 pending;

    private b_2 requester;

    /** Starts the activity to ask the user for the permissions; answer receives the grants. */
    public static void request(Context context, ArrayList<String> permissions, s_2 answer) {
        pending = answer;
        context.startActivity(new Intent(context, TSLocationManagerActivity.class)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, permissions)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        s_2 answer = pending;
        pending = null;
        ArrayList<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        if (answer == null || permissions == null) {
            finish();
            return;
        }
        answer.answered.task.addOnCompleteListener(TaskExecutors.DEFAULT, new CallbackAdapter(0, this));
        requester = new b_2(this);
        requester.a(permissions, new CallbackAdapter(0, answer));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requester != null) requester.a.a(permissions, grantResults);
    }

    /** The request it was started for completed (CallbackAdapter). */
    public void a(Task task) {
        finish();
    }
}
