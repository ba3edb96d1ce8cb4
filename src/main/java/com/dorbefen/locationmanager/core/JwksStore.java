package com.dorbefen.locationmanager.core;

import com.dorbefen.locationmanager.a.d_2;

/**
 * The public keys JwsVerifier trusts, by key id: only the library's own Ed25519 key (d_2.h under d_2.g).
 */
public final class JwksStore {
  private JwksStore() {}

  /** The PEM of the key with this id, or null for an unknown id. */
  public static String findPem(String kid) {
    // Only one key id is known; any other id, including null, yields null.
    if (!d_2.g.equals(kid)) return null;
    // The key body is wrapped in PEM delimiters, each on its own line.
    return "-----BEGIN PUBLIC KEY-----\n" + d_2.h + "\n-----END PUBLIC KEY-----";
  }
}
