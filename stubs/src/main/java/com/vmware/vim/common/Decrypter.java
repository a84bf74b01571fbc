// Stand-in for the infrastructure common helpers: decrypts settings stored encrypted.
package com.vmware.vim.common;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Decrypts values written as base64 of a 12-byte IV followed by AES-GCM cipher text, with the
 * instance key (see {@link InstanceSingleton#createDecrypter()}).
 */
public class Decrypter {

    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private final SecretKey _key;

    public Decrypter(SecretKey key) {
        _key = key;
    }

    public byte[] decrypt(String encrypted) throws DecryptionException {
        if (encrypted == null) {
            throw new DecryptionException("Nothing to decrypt");
        }
        try {
            byte[] data = Base64.getDecoder().decode(encrypted.trim());
            if (data.length <= IV_LENGTH) {
                throw new DecryptionException("Encrypted value is too short");
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, _key, new GCMParameterSpec(TAG_BITS, Arrays.copyOf(data, IV_LENGTH)));
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (IllegalArgumentException e) {
            throw new DecryptionException("Encrypted value is not base64", e);
        } catch (GeneralSecurityException e) {
            throw new DecryptionException("Cannot decrypt value", e);
        }
    }
}
