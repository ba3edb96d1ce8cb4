package com.dorbefen.locationmanager.a;

import java.util.List;
import java.util.Map;

/** Asks the host for runtime permissions and answers with the grant of each. */
public interface PermissionRequester {
    void requestPermissions(List<String> permissions, ResultListener callback);

    interface ResultListener {
        /**
         * The map is raw. ActivityPermissionRequester fills it with permission name mapped to
         * Boolean granted.
         */
        void onPermissionsResult(Map results);
    }
}
