// Stand-in for the automation platform's SSL certificate resolver: opens a TLS connection to host:port and keeps the presented chain.
package com.vmware.vcac.platform.security;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Reads the certificate chain a TLS server presents. The chain is only read here, not trusted:
 * callers decide what to do with it.
 */
public class SslCertificateResolver {

    private final String host;
    private final int port;
    private List<X509Certificate> certificateChain = Collections.emptyList();

    public SslCertificateResolver(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Connects and records the server chain.
     *
     * @param acceptAnyChain when false, the JVM default trust store must accept the chain
     */
    public void connect(boolean acceptAnyChain) throws IOException {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            TrustManager[] trustManagers = acceptAnyChain ? new TrustManager[] { new RecordingTrustManager() } : null;
            context.init(null, trustManagers, null);
            try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket(host, port)) {
                socket.startHandshake();
                List<X509Certificate> chain = new ArrayList<X509Certificate>();
                for (Certificate certificate : socket.getSession().getPeerCertificates()) {
                    if (certificate instanceof X509Certificate) {
                        chain.add((X509Certificate) certificate);
                    }
                }
                certificateChain = chain;
            }
        } catch (GeneralSecurityException e) {
            throw new IOException("Unable to read the certificate chain of " + host + ":" + port, e);
        }
    }

    public List<X509Certificate> getCertificateChain() {
        return certificateChain;
    }

    private static class RecordingTrustManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws java.security.cert.CertificateException {
            throw new java.security.cert.CertificateException("This resolver does not accept client certificates");
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
            // the chain is read from the session after the handshake
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
