package com.dorbefen.locationmanager.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.callback.CallbackAdapter;

import com.dorbefen.locationmanager.a.DefaultPermissionRequester;
import com.dorbefen.locationmanager.core.AuthorizationRequest;

import java.util.ArrayList;

import tasks.Task;
import tasks.TaskExecutors;

/**
 * The library's activity, which a location client may be bound to, and which asks the user on the
 * library's behalf.
 */
public class TSLocationManagerActivity extends FragmentActivity {
    private static final String EXTRA_PERMISSIONS = "permissions";
    /**
     * This field hands the answer from request() to onCreate, because the answer is not carried in
     * the intent. A second request() made before onCreate overwrites the first.
     */
    private static volatile AuthorizationRequest pending;

    private DefaultPermissionRequester requester;

    /** Starts the activity to ask the user for the permissions; answer receives the grants. */
    public static void request(Context context, ArrayList<String> permissions, AuthorizationRequest answer) {
        pending = answer;
        // FLAG_ACTIVITY_NEW_TASK is required when the context passed in is not an activity.
        context.startActivity(new Intent(context, TSLocationManagerActivity.class)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, permissions)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * The pending answer is taken and cleared, so a recreated activity finds null and finishes at
     * once.
     */
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        AuthorizationRequest answer = pending;
        pending = null;
        ArrayList<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        if (answer == null || permissions == null) {
            finish();
            return;
        }
        // The activity closes once the request's task completes, whichever side completes it.
        answer.answered.task.addOnCompleteListener(TaskExecutors.DEFAULT, new CallbackAdapter(0, this));
        requester = new DefaultPermissionRequester(this);
        requester.requestPermissions(permissions, new CallbackAdapter(0, answer));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is not checked, so every permission result goes to the delegate.
        if (requester != null) requester.delegate.onRequestPermissionsResult(permissions, grantResults);
    }

    /** The request it was started for completed (CallbackAdapter). */
    public void onRequestComplete(Task task) {
        finish();
    }
}
