/*
 * Tests the Ed25519 JWS verifier with a key pair made fresh for each test instance. token builds a
 * compact JWS of base64url header, payload and signature, so the header's kid can be varied while
 * the signing key stays the test's own. The checks expect rejection of foreign-signed, malformed,
 * empty and plain-JSON input, acceptance of a valid signature over a DER SubjectPublicKeyInfo, and
 * recovery of the raw public key from that encoding.
 */
package com.dorbefen.locationmanager.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.dorbefen.locationmanager.a.d_2;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters;
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters;
import org.bouncycastle.crypto.signers.Ed25519Signer;
import org.bouncycastle.crypto.util.SubjectPublicKeyInfoFactory;
import org.junit.Test;

public class JwsVerifierTest {
    /**
     * The key comes from SecureRandom, so tokens signed with it are not expected to match any key
     * the verifier holds.
     */
    private final Ed25519PrivateKeyParameters ownKey = new Ed25519PrivateKeyParameters(new SecureRandom());

    private static String b64(String s) {
        // URL-safe alphabet with no padding and no line breaks, the form compact JWS segments use.
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private byte[] sign(byte[] message) {
        Ed25519Signer signer = new Ed25519Signer();
        signer.init(true, ownKey);
        signer.update(message, 0, message.length);
        return signer.generateSignature();
    }

    private String token(String kid) {
        // The signing input is header.payload as ASCII bytes, and the signature is appended as a
        // third base64url segment. The kid is spliced into the header JSON as given.
        String input = b64("{\"alg\":\"EdDSA\",\"kid\":\"" + kid + "\"}") + "." + b64("{\"sub\":\"app\"}");
        byte[] sig = sign(input.getBytes(StandardCharsets.US_ASCII));
        return input + "." + Base64.encodeToString(sig, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    @Test
    public void refusesTokensNotSignedWithTheKnownKey() {
        // This token puts d_2.g in the header's kid but is signed with the test's own key, so only
        // the signature check can refuse it.
        assertFalse("another key under the known kid", JwsVerifier.verifyJwsEd25519(token(d_2.g)));
        assertFalse("unknown kid", JwsVerifier.verifyJwsEd25519(token("other-kid")));
        // Two segments instead of three, a blank string, and JSON with no dots must all fail
        // without throwing.
        assertFalse("malformed", JwsVerifier.verifyJwsEd25519("only.two"));
        assertFalse("empty", JwsVerifier.verifyJwsEd25519(""));
        assertFalse("unsigned plain JSON", JwsVerifier.verifyJwsEd25519("{\"a\":1}"));
    }

    @Test
    public void verifiesEd25519OverSpki() throws Exception {
        Ed25519PublicKeyParameters pub = ownKey.generatePublicKey();
        // The public key is wrapped in its DER SubjectPublicKeyInfo encoding, the form
        // verifyEd25519 and extractEd25519PublicKey take.
        byte[] spki = SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(pub).getEncoded();
        byte[] message = "signed".getBytes(StandardCharsets.UTF_8);
        byte[] sig = sign(message);
        assertTrue(JwsVerifier.verifyEd25519(spki, message, sig));
        // The same signature over a different message has to fail.
        assertFalse(JwsVerifier.verifyEd25519(spki, "other".getBytes(StandardCharsets.UTF_8), sig));
        // Extracting from the SPKI has to return exactly the raw 32-byte Ed25519 public key.
        assertArrayEquals(pub.getEncoded(), JwsVerifier.extractEd25519PublicKey(spki));
    }
}
