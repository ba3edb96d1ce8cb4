package com.dorbefen.locationmanager.core;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.Security;

import org.json.JSONObject;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters;
import org.bouncycastle.crypto.signers.Ed25519Signer;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Compact JWS verification: decode the token, look up the PEM public key by kid, verify Ed25519 over the signing input.
 */
public final class JwsVerifier {
  public static final boolean DEBUG = false;
  public static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();

  static {
    try {
      // The provider is added only if absent, and a failure is ignored so class initialisation
      // does not fail here.
      if (Security.getProvider("BC") == null) {
        Security.addProvider(PROVIDER);
      }
    } catch (Throwable ignored) {
    }
  }

  public static byte[] decodeBase64(String s) {
    // base64url (used by JWS), unpadded, no line wrapping
    return Base64.decode(s, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
  }

  /**
   * Verify the Ed25519 signature of a compact JWS.
   * Returns true only if the signature is valid; plain JSON rather than a JWS is unsigned and gives false.
   */
  public static boolean verifyJwsEd25519(String jws) {
    // Any decode, JSON or key failure yields false instead of an exception.
    try {
      if (jws == null || jws.isEmpty()) return false;
      if (jws.startsWith("{")) {
        return false;
      }
      // split drops trailing empty strings, so a token with an empty signature yields two parts
      // and is rejected.
      String[] parts = jws.split("\\.");
      if (parts.length != 3) return false;

      // Decode header and read alg and kid
      String headerJson = new String(decodeBase64(parts[0]), StandardCharsets.UTF_8);
      org.json.JSONObject header = new org.json.JSONObject(headerJson);
      header.optString("alg", null);
      String kid = header.optString("kid", null);

      // Payload segment must be valid base64url
      decodeBase64(parts[1]);

      byte[] sig = decodeBase64(parts[2]);

      // Select key based on kid
      String jwksPem = JwksStore.findPem(kid);
      if (jwksPem == null || jwksPem.isEmpty()) {
        return false;
      }

      // Extract base64 content from PEM
      String pemClean = jwksPem
          .replace("-----BEGIN PUBLIC KEY-----", "")
          .replace("-----END PUBLIC KEY-----", "")
          .replaceAll("\\s+", "");
      // The PEM body uses the standard alphabet, not base64url.
      byte[] spki = Base64.decode(pemClean, Base64.NO_WRAP);

      // Build signing input: ASCII(header) + '.' + ASCII(payload)
      byte[] headerBytes = parts[0].getBytes(StandardCharsets.US_ASCII);
      byte[] sep = {'.'};
      byte[] payloadBytes = parts[1].getBytes(StandardCharsets.US_ASCII);
      // Base64url text is ASCII, so its character count equals its byte count.
      byte[] signingInput = new byte[headerBytes.length + sep.length + parts[1].length()];
      System.arraycopy(headerBytes, 0, signingInput, 0, headerBytes.length);
      System.arraycopy(sep, 0, signingInput, headerBytes.length, sep.length);
      System.arraycopy(payloadBytes, 0, signingInput, headerBytes.length + sep.length, parts[1].length());

      return verifyEd25519(spki, signingInput, sig);
    } catch (Throwable t) {
      return false;
    }
  }

  /**
   * Extract 32 key bytes following the BIT STRING tag (after the AlgorithmIdentifier) in SubjectPublicKeyInfo DER.
   */
  public static byte[] extractEd25519PublicKey(byte[] spki) {
    // spki[3] is the AlgorithmIdentifier length, so the scan starts just past it. For a 44-byte
    // Ed25519 SPKI, spki[3] is 5, the BIT STRING tag sits at index 9, the length byte 33 at 10 and
    // the key at 12 to 43.
    int i = 4 + (spki[3] & 0xFF);
    while (i < spki.length && spki[i] != 0x03) i++;
    if (i >= spki.length - 2) throw new IllegalArgumentException("SPKI missing BIT STRING");
    i++;
    int len = spki[i] & 0xFF;
    // For a long-form length, i ends on the last length byte, so the step below still lands on the
    // key.
    if ((len & 0x80) != 0) {
      int n = len & 0x7F; len = 0;
      for (int j=0;j<n;j++) { len = (len<<8) | (spki[++i] & 0xFF); }
    }
    i += 2; // past the length and the unused-bits byte
    if (i+32 > spki.length) throw new IllegalArgumentException("SPKI too short for Ed25519 key");
    byte[] key = new byte[32];
    System.arraycopy(spki, i, key, 0, 32);
    return key;
  }

  /**
   * Verify Ed25519 using SubjectPublicKeyInfo DER and message bytes.
   */
  public static boolean verifyEd25519(byte[] spki, byte[] message, byte[] signature) {
    try {
      // Parse SPKI public key and take the raw key bits
      byte[] raw = SubjectPublicKeyInfo.getInstance(ASN1Primitive.fromByteArray(spki)).getPublicKeyData().getOctets();
      Ed25519PublicKeyParameters pub = new Ed25519PublicKeyParameters(raw);
      Ed25519Signer signer = new Ed25519Signer();
      signer.init(false, pub);
      signer.update(message, 0, message.length);
      return signer.verifySignature(signature);
    } catch (Throwable ignored) {
      return false;
    }
  }
}
