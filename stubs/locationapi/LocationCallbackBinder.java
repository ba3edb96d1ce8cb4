package locationapi;

import android.os.IInterface;

/**
 * Stand-in for Play services' ILocationCallback binder interface.
 */
public interface LocationCallbackBinder extends IInterface {
}
