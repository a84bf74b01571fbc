package ch.dunes.crypto;

import java.io.IOException;

/**
 * Where the server key store is kept, as bytes.
 */
public interface KeyStoreDatasource {

    boolean keyStoreExists();

    /**
     * The stored key store; null when there is none.
     */
    byte[] loadKeyStore() throws IOException;

    void saveKeyStore(byte[] data) throws IOException;
}
