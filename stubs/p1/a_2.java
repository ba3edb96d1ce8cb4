package p1;

import actions.SwitchAction;

import tasks.TaskImpl;

/**
 * Stand-in for Play services' CancellationTokenSource: {@code a} is its token, whose argument is the
 * token's task; completing that task cancels the token.
 */
public final class a_2 {
    public final SwitchAction a = new SwitchAction(0, new TaskImpl());
}
