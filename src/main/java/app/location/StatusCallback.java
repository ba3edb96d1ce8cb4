/*
 * Completes a TaskSource from a Status, using the fixed value given at construction as the result,
 * so a null value yields a null result.
 */
package app.location;

import com.google.android.gms.common.api.Status;

import apicalls.StatusCallbackBase;
import results.TaskResults;
import tasks.TaskSource;

public final class StatusCallback extends StatusCallbackBase
{
    public final TaskSource completionSource;
    public final Object value;

    public StatusCallback(final Boolean value, final TaskSource completionSource) {
        this.value = value;
        this.completionSource = completionSource;
    }

    @Override
    public final void onStatus(final Status status) {
        TaskResults.complete(status, this.value, this.completionSource);
    }
}
