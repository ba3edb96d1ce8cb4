package com.dorbefen.locationmanager.a;

/**
 * Build metadata of the library.
 */
public final class d_2 {
    public static final boolean a = false;
    public static final String b = "com.dorbefen.tslocationmanager";
    public static final String c = "release";
    public static final String d = "v21";
    public static final String e = "tslocationmanager";
    public static final int f = 20260506;
    /** Ed25519 signature key ID. */
    public static final String g = "ed25519-main-v1";
    /** Ed25519 public key, Base64-encoded X.509 SubjectPublicKeyInfo. */
    public static final String h = "MCowBQYDK2VwAyEAJVzgU8eYwlY1GQeVyeOroGQpFwzkAMS81jqvakA3GHc=";
    /** Maven groupId */
    public static final String i = "com.dorbefen";
    /** Maven coordinates: groupId:artifactId:version */
    public static final String j = "com.dorbefen:tslocationmanager:4.1.4";
    public static final boolean k = false;
    public static final String l = "4056";
    /**
     * Must stay equal to the version in j and to the newest entry in c0.
     */
    public static final String m = "4.1.4";
}
