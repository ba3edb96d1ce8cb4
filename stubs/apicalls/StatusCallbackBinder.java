package apicalls;

import com.google.android.gms.common.api.Status;

import actions.SwitchAction;
import results.TaskResults;
import tasks.TaskSource;

/**
 * Stand-in for Play services' status callback that completes the task source held by a kind 10
 * action.
 */
public final class StatusCallbackBinder extends StatusCallbackBase {
    private final SwitchAction action;

    public StatusCallbackBinder(SwitchAction action) {
        this.action = action;
    }

    @Override
    public void onStatus(Status status) {
        TaskResults.complete(status, null, (TaskSource) action.argument);
    }
}
