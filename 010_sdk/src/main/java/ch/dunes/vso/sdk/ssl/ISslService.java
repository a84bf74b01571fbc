package ch.dunes.vso.sdk.ssl;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

/**
 * SSL helpers given to plug-ins: contexts that trust the server's certificate store, and a host name verifier.
 */
public interface ISslService {

    /**
     * An unknown protocol name raises NoSuchAlgorithmException instead of returning a context.
     */
    SSLContext newSslContext(String protocol) throws NoSuchAlgorithmException;

    HostnameVerifier newHostNameVerifier();
}
