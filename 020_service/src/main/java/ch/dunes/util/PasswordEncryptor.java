package ch.dunes.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Symmetric encryption of stored secrets with the installation key (AES). The key is kept in the
 * file named by {@link VSOPathConstants#getPasswordEncryptorFileName()}; a new random key is made
 * and saved there when the file does not exist.
 */
public final class PasswordEncryptor {

    private static final Logger log = LoggerFactory.getLogger(PasswordEncryptor.class);

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    /**
     * Shared by all threads. It is set only in reload and getKey, both under the class lock.
     */
    private static SecretKey key;

    private PasswordEncryptor() {
    }

    /**
     * Forgets the key in memory, so that the next call reads the key file again.
     */
    public static synchronized void reload() {
        key = null;
    }

    /**
     * Encrypts the text; the result is Base64 of the random IV followed by the cipher text.
     */
    public static String encrypt(String clear) {
        if (clear == null) {
            return null;
        }
        try {
            // A fresh IV on each call makes equal texts encrypt to different values. Decrypt reads
            // the IV back from the first 16 bytes.
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(clear.getBytes(UTF8));
            // Layout is 16 IV bytes, then the cipher text. For example, a 5-byte text pads to one
            // 16-byte block, giving 32 bytes and 44 Base64 characters.
            byte[] all = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, all, 0, iv.length);
            System.arraycopy(encrypted, 0, all, iv.length, encrypted.length);
            return new String(Base64.encodeBase64(all), UTF8);
        } catch (GeneralSecurityException e) {
            // Key or provider failures surface unchecked, so callers need no checked handling.
            throw new IllegalStateException("Unable to encrypt", e);
        }
    }

    /**
     * Decrypts a text made by {@link #encrypt(String)}.
     */
    public static String decrypt(String encrypted) {
        if (encrypted == null) {
            return null;
        }
        try {
            byte[] all = Base64.decodeBase64(encrypted.getBytes(UTF8));
            // At least one cipher block must follow the IV, so 16 bytes or fewer, the empty text
            // included, are rejected before the cipher runs.
            if (all.length <= IV_LENGTH) {
                throw new IllegalArgumentException("Not an encrypted value");
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(all, 0, IV_LENGTH));
            // Decrypts the bytes after the IV without copying them out first.
            byte[] clear = cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH);
            return new String(clear, UTF8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Unable to decrypt", e);
        }
    }

    /**
     * The lock also keeps two threads from each creating and writing a new key file.
     */
    private static synchronized SecretKey getKey() {
        if (key == null) {
            key = loadOrCreateKey(new File(VSOPathConstants.getPasswordEncryptorFileName()));
        }
        return key;
    }

    /**
     * The key file holds the Base64 of the raw key bytes. It is trimmed on read, so a trailing
     * line break does no harm. An empty file gives an empty key, which SecretKeySpec rejects with
     * IllegalArgumentException.
     */
    private static SecretKey loadOrCreateKey(File file) {
        try {
            if (file.isFile()) {
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[(int) file.length()];
                    int read = 0;
                    // A read may return fewer bytes than asked, so loop until the buffer is full
                    // or the stream ends. If the file shrank meanwhile, only the bytes read are
                    // used.
                    while (read < buffer.length) {
                        int n = in.read(buffer, read, buffer.length - read);
                        if (n < 0) {
                            break;
                        }
                        read += n;
                    }
                    byte[] raw = Base64.decodeBase64(new String(buffer, 0, read, UTF8).trim().getBytes(UTF8));
                    return new SecretKeySpec(raw, ALGORITHM);
                } finally {
                    in.close();
                }
            }
            KeyGenerator generator = KeyGenerator.getInstance(ALGORITHM);
            // A 128-bit key is 16 raw bytes, stored as 24 Base64 characters.
            generator.init(128);
            SecretKey newKey = generator.generateKey();
            File parent = file.getParentFile();
            // If the folders cannot be made, opening the file below fails with IOException.
            if (parent != null) {
                parent.mkdirs();
            }
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(Base64.encodeBase64(newKey.getEncoded()));
            } finally {
                out.close();
            }
            log.info("Created a new password encryption key in " + file);
            return newKey;
        } catch (IOException e) {
            throw new IllegalStateException("Unable to read or write the key file " + file, e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Unable to create an encryption key", e);
        }
    }
}
