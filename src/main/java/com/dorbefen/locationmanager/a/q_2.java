package com.dorbefen.locationmanager.a;

import java.util.List;
import java.util.Map;

/** Asks the host for runtime permissions and answers with the grant of each. */
public interface q_2 {
    void a(List<String> permissions, a_2 callback);

    interface a_2 {
        void a(Map results);
    }
}
