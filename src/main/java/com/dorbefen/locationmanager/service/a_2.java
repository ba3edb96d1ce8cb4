package com.dorbefen.locationmanager.service;

/** A stop-timeout timer: when it fires, its listener is told. */
public final class a_2 {
    public interface a_3 {
        void a();
    }

    /** The timer fired (TaskRunner 11). */
    public void c() {
        throw new UnsupportedOperationException("not yet: [device]");
    }
}
