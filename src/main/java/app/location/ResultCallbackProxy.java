package app.location;

import android.os.IBinder;

import binder.BaseProxy;

/**
 * Client-side binder proxy for ResultCallback; all transport comes from BaseProxy.
 */
public final class ResultCallbackProxy extends BaseProxy implements ResultCallback
{
    public ResultCallbackProxy(final IBinder binder, final String descriptor, final int mode) {
        super(binder, descriptor, mode);
    }
}
