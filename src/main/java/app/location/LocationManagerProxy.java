/*
 * Binder proxy bound to the location manager service descriptor; callers send transactions through
 * the BaseProxy helpers.
 */
package app.location;

import android.os.IBinder;

import binder.BaseProxy;

public final class LocationManagerProxy extends BaseProxy
{
    public LocationManagerProxy(final IBinder binder) {
        super(binder, "com.google.android.gms.location.internal.IGoogleLocationManagerService", 2);
    }
}
