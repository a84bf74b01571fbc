// Stand-in for the automation platform's HTTPS request factory that trusts exactly the given server certificate.
package com.vmware.vcac.platform.security;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.springframework.http.client.SimpleClientHttpRequestFactory;

/**
 * Request factory whose HTTPS connections trust only the configured certificate.
 */
public class SecureClientHttpRequestFactory extends SimpleClientHttpRequestFactory {

    private final X509Certificate trustedCertificate;
    private final CertificateHandle trustedCertificateHandle;

    public SecureClientHttpRequestFactory(X509Certificate trustedCertificate) {
        this.trustedCertificate = trustedCertificate;
        this.trustedCertificateHandle = null;
    }

    public SecureClientHttpRequestFactory(CertificateHandle trustedCertificateHandle) {
        this.trustedCertificate = null;
        this.trustedCertificateHandle = trustedCertificateHandle;
    }

    /** The certificate these connections trust. */
    public X509Certificate getTrustedCertificate() {
        return trustedCertificateHandle == null ? trustedCertificate : trustedCertificateHandle.getCertificate();
    }

    @Override
    protected void prepareConnection(HttpURLConnection connection, String httpMethod) throws IOException {
        super.prepareConnection(connection, httpMethod);
        if (connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(createSocketFactory());
        }
    }

    private SSLSocketFactory createSocketFactory() throws IOException {
        X509Certificate certificate = getTrustedCertificate();
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            if (certificate != null) {
                trustStore.setCertificateEntry("trusted", certificate);
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trustStore);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
            return context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IOException("Unable to set up the trusted certificate", e);
        }
    }
}
