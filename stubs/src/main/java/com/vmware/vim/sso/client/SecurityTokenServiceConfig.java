// Stand-in for the sign-on token client: where the token service is and how to talk to it.
package com.vmware.vim.sso.client;

import java.net.URL;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.X509Certificate;
import java.util.concurrent.ExecutorService;

/**
 * Connection to the token service, the certificates its tokens are signed with, an executor for
 * asynchronous calls and, for holder-of-key requests, the client key and certificate.
 */
public final class SecurityTokenServiceConfig {

    private final ConnectionConfig _connectionConfig;
    private final X509Certificate[] _signingCertificates;
    private final ExecutorService _executorService;
    private final HolderOfKeyConfig _holderOfKeyConfig;

    public SecurityTokenServiceConfig(ConnectionConfig connectionConfig, X509Certificate[] signingCertificates,
            ExecutorService executorService) {
        this(connectionConfig, signingCertificates, executorService, null);
    }

    public SecurityTokenServiceConfig(ConnectionConfig connectionConfig, X509Certificate[] signingCertificates,
            ExecutorService executorService, HolderOfKeyConfig holderOfKeyConfig) {
        if (connectionConfig == null) {
            throw new IllegalArgumentException("Connection configuration is required");
        }
        _connectionConfig = connectionConfig;
        _signingCertificates = signingCertificates == null ? new X509Certificate[0] : signingCertificates.clone();
        _executorService = executorService;
        _holderOfKeyConfig = holderOfKeyConfig;
    }

    public ConnectionConfig getConnectionConfig() {
        return _connectionConfig;
    }

    public X509Certificate[] getSigningCertificates() {
        return _signingCertificates.clone();
    }

    public ExecutorService getExecutorService() {
        return _executorService;
    }

    public HolderOfKeyConfig getHolderOfKeyConfig() {
        return _holderOfKeyConfig;
    }

    /**
     * The token service URL and the certificates trusted for its TLS endpoint.
     */
    public static final class ConnectionConfig {

        private final URL _url;
        private final X509Certificate[] _trustedRootCertificates;
        private final String _sslProtocol;

        public ConnectionConfig(URL url, X509Certificate[] trustedRootCertificates, String sslProtocol) {
            if (url == null) {
                throw new IllegalArgumentException("Token service URL is required");
            }
            _url = url;
            _trustedRootCertificates = trustedRootCertificates;
            _sslProtocol = sslProtocol;
        }

        public URL getURL() {
            return _url;
        }

        public X509Certificate[] getTrustedRootCertificates() {
            return _trustedRootCertificates;
        }

        public String getSslProtocol() {
            return _sslProtocol;
        }
    }

    /**
     * The client key and certificate used for holder-of-key requests.
     */
    public static final class HolderOfKeyConfig {

        private final PrivateKey _privateKey;
        private final X509Certificate _certificate;
        private final Provider _securityProvider;

        public HolderOfKeyConfig(PrivateKey privateKey, X509Certificate certificate, Provider securityProvider) {
            if (privateKey == null || certificate == null) {
                throw new IllegalArgumentException("Holder-of-key key and certificate are required");
            }
            _privateKey = privateKey;
            _certificate = certificate;
            _securityProvider = securityProvider;
        }

        public PrivateKey getPrivateKey() {
            return _privateKey;
        }

        public X509Certificate getCertificate() {
            return _certificate;
        }

        public Provider getSecurityProvider() {
            return _securityProvider;
        }
    }
}
