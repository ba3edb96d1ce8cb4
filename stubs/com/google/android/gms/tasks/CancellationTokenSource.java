package com.google.android.gms.tasks;

import actions.SwitchAction;

import tasks.TaskImpl;

/**
 * Stand-in for Play services' CancellationTokenSource: {@code token} is its token, whose argument is
 * the token's task; completing that task cancels the token.
 */
public final class CancellationTokenSource {
    public final SwitchAction token = new SwitchAction(0, new TaskImpl());
}
