package ch.dunes.net;

import java.io.IOException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Reads the certificate chain an SSL server presents, so that it can be looked up among the
 * trusted certificates. Only the handshake is made; no data is exchanged.
 */
public class SSLCertificateGetter {

    private static final int TIMEOUT_MILLIS = 20000;

    private final String url;

    public SSLCertificateGetter(String url) {
        this.url = url;
    }

    /**
     * The chain presented by the server, its own certificate first.
     */
    public Certificate[] getPeerCertificates() throws IOException, GeneralSecurityException {
        URL target = new URL(url);
        // URLs without an explicit port use the scheme default, for example 443 for https.
        int port = target.getPort() > 0 ? target.getPort() : target.getDefaultPort();
        // A one-element array lets the anonymous trust manager store the chain it is given.
        final X509Certificate[][] presented = new X509Certificate[1][];
        TrustManager recorder = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
                presented[0] = chain;
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
                presented[0] = chain;
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[] {recorder}, new SecureRandom());
        SSLSocketFactory factory = context.getSocketFactory();
        SSLSocket socket = (SSLSocket) factory.createSocket();
        try {
            // The timeout caps the TCP connect; setSoTimeout then caps each read during the
            // handshake.
            socket.connect(new java.net.InetSocketAddress(target.getHost(), port), TIMEOUT_MILLIS);
            socket.setSoTimeout(TIMEOUT_MILLIS);
            socket.startHandshake();
            Certificate[] chain = socket.getSession().getPeerCertificates();
            // The session's chain is preferred. The chain seen by the trust manager is used only
            // when the session gives none.
            return chain != null ? chain : presented[0];
        } finally {
            socket.close();
        }
    }
}
