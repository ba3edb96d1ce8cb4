package com.dorbefen.locationmanager.a;

import androidx.fragment.app.N_2;

import java.util.List;

/**
 * Forwards requests to an {@link r_2} created for the given host.
 */
public class b_2 implements q_2 {

    /**
     * Built once per instance, so every request from this object reaches the same delegate.
     */
    public final r_2 a;

    public b_2(N_2 parent) {
        a = r_2.a(parent);
    }

    /**
     * Returns the interface type so callers depend only on q_2.
     */
    public static q_2 a(N_2 parent) {
        return new b_2(parent);
    }

    @Override
    public void a(List<String> events, q_2.a_2 callback) {
        a.a(events, callback);
    }
}
