/*
 * Static table of release versions, one row per release, read without creating an instance.
 */
package com.dorbefen.locationmanager.a;

/**
 * The first row's version name matches the library version in the build metadata.
 */
public final class c0 {

    /**
     * Each entry is [versionName, "yyyyMMdd"], newest first.
     */
    public static final String[][] a = {
        { "4.1.4", "20260506" },
        { "4.1.2", "20260410" },
        { "4.1.1", "20260408" },
        { "4.1.0", "20260406" },
        { "4.0.22", "20260403" },
        { "4.0.21", "20260313" },
        { "4.0.20", "20260311" },
        { "4.0.19", "20260225" },
    };
}
