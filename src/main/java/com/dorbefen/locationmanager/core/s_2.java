package com.dorbefen.locationmanager.core;

import java.util.Map;

/** Receives the grant results of a permission request (permission → granted). */
public final class s_2 {
    public void a(Map results) {
        throw new UnsupportedOperationException("not yet: [device]");
    }
}
