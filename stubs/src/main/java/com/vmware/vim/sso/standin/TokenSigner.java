// Stand-in for the sign-on server (not rebuilt): the MAC key of the in-process token service.
package com.vmware.vim.sso.standin;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs token bodies with HMAC-SHA256 under a random key made when the stand-in starts, or the key
 * kept in its store (then tokens are valid in every process that shares the store).
 */
final class TokenSigner {

    private final SecretKeySpec _key;

    TokenSigner() {
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        _key = new SecretKeySpec(key, "HmacSHA256");
    }

    TokenSigner(byte[] key) {
        _key = new SecretKeySpec(key, "HmacSHA256");
    }

    byte[] getKey() {
        return _key.getEncoded();
    }

    String sign(String body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(_key);
            return Base64.getEncoder().encodeToString(mac.doFinal(body.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot sign token", e);
        }
    }

    boolean verify(String body, String signature) {
        return MessageDigest.isEqual(sign(body).getBytes(StandardCharsets.UTF_8),
                signature.getBytes(StandardCharsets.UTF_8));
    }
}
