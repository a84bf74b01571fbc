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
 * Signs token bodies with HMAC-SHA256 under a random key made when the process starts; tokens do
 * not outlive the process.
 */
final class TokenSigner {

    private final SecretKeySpec _key;

    TokenSigner() {
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        _key = new SecretKeySpec(key, "HmacSHA256");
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
