// Stand-in for the SOAP client's HTTP configuration compiler: builds the connection pool, TLS setup included.
package com.vmware.vim.vmomi.client.http.impl;

import com.vmware.vim.vmomi.client.http.HttpConfiguration;
import com.vmware.vim.vmomi.client.http.KeyStoreConfig;
import com.vmware.vim.vmomi.client.http.ThumbprintVerifier;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Compiles an {@link HttpConfiguration} into a connection pool. For https the server chain must
 * be trusted by the trust store, or else accepted by the thumbprint verifier; the client key is
 * taken from the key store under the configured alias.
 */
public class HttpConfigurationCompiler {

    public HttpConfigurationCompiler() {
    }

    @SuppressWarnings("deprecation")
    public void compile(HttpConfiguration config) {
        HttpConfigurationImpl impl = (HttpConfigurationImpl) config;
        synchronized (impl) {
            if (impl.getCompiledConfiguration() != null && impl.getCompiledConfiguration().isActive()) {
                return;
            }
            if (impl.getCompiledConfiguration() != null) {
                impl.resetCompiledConfiguration();
            }
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
            registry.register(new Scheme("https", 443, new SSLSocketFactory(createSslContext(config),
                    SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER)));
            PoolingClientConnectionManager pool = new PoolingClientConnectionManager(registry);
            pool.setMaxTotal(config.getMaxConnections());
            pool.setDefaultMaxPerRoute(config.getDefaultMaxConnectionsPerRoute());
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, config.getTimeoutMs());
            HttpConnectionParams.setSoTimeout(params, config.getTimeoutMs());
            HttpConnectionParams.setTcpNoDelay(params, config.getDisableNagle());
            HttpConnectionParams.setStaleCheckingEnabled(params, config.getCheckStaleConnection());
            impl.setCompiledConfiguration(new CompiledHttpConfiguration(pool, params));
        }
    }

    private static SSLContext createSslContext(HttpConfiguration config) {
        try {
            KeyManager[] keyManagers = null;
            KeyStoreConfig ksConfig = config.getKeyStoreConfig();
            if (config.getKeyStore() != null) {
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                String keyPassword = ksConfig != null ? ksConfig.getKeyPassword() : null;
                kmf.init(config.getKeyStore(), keyPassword == null ? new char[0] : keyPassword.toCharArray());
                keyManagers = kmf.getKeyManagers();
                if (ksConfig != null && ksConfig.getKeyAlias() != null) {
                    for (int i = 0; i < keyManagers.length; i++) {
                        if (keyManagers[i] instanceof X509KeyManager) {
                            keyManagers[i] = new KeyManagerWrapper((X509KeyManager) keyManagers[i], ksConfig.getKeyAlias());
                        }
                    }
                }
            }
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers, new TrustManager[] {
                new VerifyingTrustManager(config.getTrustStore(), config.getThumbprintVerifier()) }, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot set up TLS for the SOAP client", e);
        }
    }

    /**
     * Trusts a server chain the trust store trusts; otherwise asks the thumbprint verifier.
     */
    private static final class VerifyingTrustManager implements X509TrustManager {

        private final X509TrustManager _trustStore;
        private final ThumbprintVerifier _verifier;

        VerifyingTrustManager(KeyStore trustStore, ThumbprintVerifier verifier) throws GeneralSecurityException {
            X509TrustManager tm = null;
            if (trustStore != null) {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(trustStore);
                for (TrustManager t : tmf.getTrustManagers()) {
                    if (t instanceof X509TrustManager) {
                        tm = (X509TrustManager) t;
                    }
                }
            }
            _trustStore = tm;
            _verifier = verifier;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            throw new CertificateException("Client certificates are not checked by the SOAP client");
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            boolean trusted = false;
            if (_trustStore != null) {
                try {
                    _trustStore.checkServerTrusted(chain, authType);
                    trusted = true;
                } catch (CertificateException e) {
                    trusted = false;
                }
            }
            String thumbprint = thumbprint(chain[0]);
            ThumbprintVerifier.Result result = _verifier == null ? ThumbprintVerifier.Result.UNKNOWN
                    : _verifier.verify(thumbprint);
            if (!trusted && result != ThumbprintVerifier.Result.MATCH) {
                throw new CertificateException("Server certificate " + thumbprint + " is not trusted");
            }
            if (_verifier != null) {
                try {
                    _verifier.onSuccess(chain, thumbprint, result, trusted, false);
                } catch (SSLException e) {
                    throw new CertificateException(e);
                }
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return _trustStore != null ? _trustStore.getAcceptedIssuers() : new X509Certificate[0];
        }

        private static String thumbprint(X509Certificate cert) throws CertificateException {
            try {
                byte[] digest = MessageDigest.getInstance("SHA-1").digest(cert.getEncoded());
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < digest.length; i++) {
                    if (i > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02X", digest[i] & 0xff));
                }
                return sb.toString();
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new CertificateException(e);
            }
        }
    }
}
