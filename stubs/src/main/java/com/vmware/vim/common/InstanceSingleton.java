// Stand-in for the infrastructure common helpers: access to this instance's configuration and key.
package com.vmware.vim.common;

import com.vmware.vim.common.impl.InstanceConfigImpl;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.spec.SecretKeySpec;

/**
 * Loads the instance configuration and key once, from files named by system properties:
 * {@value #CONFIG_PROPERTY} (a properties file; its "keystoreUrl" entry names the instance key
 * store) and {@value #KEY_PROPERTY} (a file holding the base64 AES key used for encrypted settings).
 */
public final class InstanceSingleton {

    public static final String CONFIG_PROPERTY = "com.vmware.vim.common.instance.config";
    public static final String KEY_PROPERTY = "com.vmware.vim.common.instance.key";

    private static InstanceConfig _config;

    private InstanceSingleton() {
    }

    public static synchronized InstanceConfig getInstanceConfig() {
        if (_config == null) {
            String file = System.getProperty(CONFIG_PROPERTY);
            if (file == null || file.trim().isEmpty()) {
                throw new IllegalStateException("No instance configuration: set " + CONFIG_PROPERTY);
            }
            Properties props = new Properties();
            InputStream in = null;
            try {
                in = new FileInputStream(file.trim());
                props.load(in);
                _config = new InstanceConfigImpl(props, props.getProperty("keystoreUrl"));
            } catch (Exception e) {
                throw new IllegalStateException("Cannot load instance configuration " + file + ": " + e, e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // nothing more to do
                    }
                }
            }
        }
        return _config;
    }

    public static Decrypter createDecrypter() throws DecryptionException {
        String file = System.getProperty(KEY_PROPERTY);
        if (file == null || file.trim().isEmpty()) {
            throw new DecryptionException("No instance key: set " + KEY_PROPERTY);
        }
        try {
            String text = new String(Files.readAllBytes(Paths.get(file.trim())), StandardCharsets.US_ASCII).trim();
            return new Decrypter(new SecretKeySpec(Base64.getDecoder().decode(text), "AES"));
        } catch (IOException e) {
            throw new DecryptionException("Cannot read instance key " + file, e);
        } catch (IllegalArgumentException e) {
            throw new DecryptionException("Instance key is not base64", e);
        }
    }
}
