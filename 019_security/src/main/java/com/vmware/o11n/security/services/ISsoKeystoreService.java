package com.vmware.o11n.security.services;

/**
 * Backs up and restores the keystore holding the server's SSO identity.
 */
public interface ISsoKeystoreService {

    byte[] getKeyStoreAsBytes() throws Exception;

    void restoreKeystoreFromBytes(byte[] keyStore) throws Exception;
}
