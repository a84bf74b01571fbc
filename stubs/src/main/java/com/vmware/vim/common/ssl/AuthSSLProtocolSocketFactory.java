// Stand-in for the infrastructure common SSL helpers: an https socket factory (httpclient 3) using the instance key and trust stores.
package com.vmware.vim.common.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * Makes TLS sockets that present the key store's key and trust the trust store's certificates.
 */
public class AuthSSLProtocolSocketFactory implements SecureProtocolSocketFactory {

    private final SSLContext _context;

    /**
     * @param keyStore store of the client key (may be null)
     * @param keyStorePassword its password
     * @param trustStore store of the trusted certificates (null: the JVM default)
     * @param protocol TLS protocol name (null: "TLS")
     * @param random random source (null: default)
     */
    public AuthSSLProtocolSocketFactory(KeyStore keyStore, String keyStorePassword, KeyStore trustStore,
            String protocol, SecureRandom random) throws IOException {
        try {
            KeyManagerFactory kmf = null;
            if (keyStore != null) {
                kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keyStore, keyStorePassword == null ? new char[0] : keyStorePassword.toCharArray());
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trustStore);
            _context = SSLContext.getInstance(protocol == null ? "TLS" : protocol);
            _context.init(kmf == null ? null : kmf.getKeyManagers(), tmf.getTrustManagers(), random);
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot set up TLS: " + e.getMessage(), e);
        }
    }

    /**
     * Makes this factory the default of HttpsURLConnection.
     */
    public void setAsDefaultHttpsURLFactory() {
        HttpsURLConnection.setDefaultSSLSocketFactory(_context.getSocketFactory());
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return _context.getSocketFactory().createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
            throws IOException, UnknownHostException {
        return _context.getSocketFactory().createSocket(host, port, localAddress, localPort);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort,
            HttpConnectionParams params) throws IOException, UnknownHostException, ConnectTimeoutException {
        int timeout = params == null ? 0 : params.getConnectionTimeout();
        if (timeout == 0) {
            return createSocket(host, port, localAddress, localPort);
        }
        Socket socket = _context.getSocketFactory().createSocket();
        socket.bind(new InetSocketAddress(localAddress, localPort));
        socket.connect(new InetSocketAddress(host, port), timeout);
        return socket;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException, UnknownHostException {
        return _context.getSocketFactory().createSocket(socket, host, port, autoClose);
    }
}
