/*
 * Binder interface for reporting a StatusResult and a separate completion signal.
 */
package app.location;

import android.os.IInterface;

public interface ResultCallback extends IInterface
{
    void onResult(final StatusResult statusResult);

    void onComplete();
}
