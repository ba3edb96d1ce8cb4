package com.dorbefen.locationmanager.a;

import androidx.fragment.app.N_2;

import java.util.List;

/** The permission requester of one host activity. */
public final class r_2 {
    public final N_2 host;

    private r_2(N_2 host) {
        this.host = host;
    }

    public static r_2 a(N_2 host) {
        return new r_2(host);
    }

    public void a(List<String> permissions, q_2.a_2 callback) {
        throw new UnsupportedOperationException("not yet: [device]");
    }
}
