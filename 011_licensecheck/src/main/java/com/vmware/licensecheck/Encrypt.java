/*
 * Encrypts and decrypts byte blocks with a password, and keeps everything needed for decryption
 * inside the output. It also offers small byte and file helpers. encrypt derives a 128-bit AES key
 * from the password and a fresh random salt with PBKDF2-HMAC-SHA1. It then encrypts in CBC mode
 * under an IV the cipher chooses, and writes the salt, the IV and the ciphertext, each after a
 * 4-byte length. decrypt reads the three arrays back in that order through readByteArray, rebuilds
 * the key from the stored salt and decrypts. Both return null instead of throwing on null input or
 * any failure, so callers must check.
 */
package com.vmware.licensecheck;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Encrypt {

    private static Logger log = Logger.getLogger(Encrypt.class);

    private static final String ALGORITHM = "AES";
    private static final String ALGORITHM_KEY = "PBKDF2WithHmacSHA1";
    /**
     * CBC needs an IV, and PKCS5 padding rounds output up to whole 16-byte blocks: 20 bytes of
     * data become 32, and exactly 16 become 32 because a full pad block is added.
     */
    private static final String CIPHER = "AES/CBC/PKCS5Padding";

    /**
     * encrypt an input data block with a password. the output includes the salt
     * and iv so the data can be decrypted later. the tricky part is we don't
     * actually know how much data is in the file when we read it; so we need
     * embed the sizes of the various elements we write to the stream.
     */
    public static byte[] encrypt(byte[] data, String password) {

        if (data == null || password == null) {
            return(null);
        }

        try {

            // A new salt on each call makes the same data and password encrypt differently every
            // time; the salt travels in the output so decrypt can rebuild the key.
            byte[] salt = randomBytes(8);
            SecretKey secret = genSecretKey(password.toCharArray(), salt);
            Cipher cipher = Cipher.getInstance(CIPHER);

            // No IV is given, so the cipher generates one; it is read back below because decrypt
            // must use the same IV.
            cipher.init(Cipher.ENCRYPT_MODE, secret);

            AlgorithmParameters ap = cipher.getParameters();
            IvParameterSpec params = ap.getParameterSpec(IvParameterSpec.class);
            byte[] iv = params.getIV();

            byte[] result = cipher.doFinal(data);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            // Each field is a big-endian int length followed by its bytes; an 8-byte salt, a
            // 16-byte IV and a 32-byte ciphertext give 4+8+4+16+4+32 = 68 bytes.
            dos.writeInt(salt.length);
            dos.write(salt);
            dos.writeInt(iv.length);
            dos.write(iv);
            dos.writeInt(result.length);
            dos.write(result);

            return(baos.toByteArray());

        } catch (Exception e) {
            log.warn(e.getMessage());
            log.debug(e.getMessage(),e);
            return(null);
        }
    }

    /**
     * decrypt an input data block; the block should contain the salt and iv in
     * addition to the "real" encrypted data.
     */
    public static byte[] decrypt(byte[] data, String password) {

        if (data == null || password == null) {
            return(null);
        }

        try {

            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);

            // Reads must follow the write order in encrypt; a null from any step means a bad
            // length prefix or short data.
            byte[] salt = readByteArray(dis);
            if (salt == null) {
               log.debug("failed to read salt"); 
               return(null);
            }

            byte[] iv = readByteArray(dis);
            if (iv == null) {
               log.debug("failed to read iv"); 
               return(null);
            }

            byte[] encryptedData = readByteArray(dis);
            if (encryptedData == null) {
               log.debug("failed to read data"); 
               return(null);
            }

            // The stored salt with the same password reproduces the key; a wrong password usually
            // fails the padding check in doFinal, which is caught and yields null.
            SecretKey secret = genSecretKey(password.toCharArray(), salt);

            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(iv));
                                    
            return(cipher.doFinal(encryptedData));

        } catch (Exception e) {
            log.warn(e.getMessage());
            log.debug(e.getMessage(),e);
            return(null);
        }

    }

    public static byte[] randomBytes(int count) {
        SecureRandom sr = new SecureRandom();
        byte[] result = new byte[count];
        sr.nextBytes(result);
        return(result);
    }

    private static SecretKey genSecretKey(char[] password, byte[] salt)
            throws InvalidKeySpecException, NoSuchAlgorithmException {
        PBEKeySpec pbeKeySpec = new PBEKeySpec(password, salt, 32, 128);
        SecretKeyFactory factory = SecretKeyFactory.getInstance(ALGORITHM_KEY);
        SecretKey key = factory.generateSecret(pbeKeySpec);
        // The factory's key carries the PBKDF2 algorithm name, so its raw bytes are rewrapped as
        // an AES key the cipher accepts.
        return new SecretKeySpec(key.getEncoded(), ALGORITHM);
    }

    public static byte[] readByteArray(DataInputStream dis) throws IOException {
        
        if (dis == null) {
            return(null);
        }
        
        int arrayLen = dis.readInt();
        
        // The length prefix is bounded by the bytes left in the stream, so a prefix of 1000 with
        // 20 bytes remaining returns null instead of allocating a large buffer; fewer than 4 bytes
        // make readInt throw EOFException.
        if (arrayLen < 0 || arrayLen > dis.available()) {
           log.debug("invalid array size: " + arrayLen);
           return(null);
        }
               
        byte[] buf = new byte[arrayLen];
        
        int numRead = dis.read(buf,0,arrayLen);
        
        if (numRead < arrayLen) {
            log.debug("read array(" + arrayLen + ") only got: " + numRead);
            return(null);
        }
        
        return(buf);
    }
        
    public static byte[] byteArrayFromFile(String fileName)
            throws FileNotFoundException, IOException {
        
        if (fileName == null || fileName.length() < 1) { 
            return(null);
        }

        // 256 MiB, i.e. 268,435,456 bytes; larger files return null.
        final long MAX_FILE_SIZE = 1024 * 1024 * 256;

        File file = new File(fileName);

        int len = (int) file.length();
        if (len > MAX_FILE_SIZE) {
            return(null);
        }

        FileInputStream fis = new FileInputStream(file);
        byte[] result = new byte[len];
        fis.read(result);
        fis.close();

        return(result);

    }

    public static boolean byteArrayToFile(byte[] data, String fileName)
            throws FileNotFoundException, IOException {
        if (data == null || fileName == null || fileName.length() < 1) {
            return(false);
        }
        // An existing file is truncated and overwritten; I/O errors propagate to the caller.
        FileOutputStream fos = new FileOutputStream(fileName);
        fos.write(data);
        fos.close();
        return(true);
    }

}
