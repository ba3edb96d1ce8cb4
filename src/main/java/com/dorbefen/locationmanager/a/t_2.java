package com.dorbefen.locationmanager.a;

/** Listener of a location-authorization request. */
public interface t_2 {
    void a(i status);
}
