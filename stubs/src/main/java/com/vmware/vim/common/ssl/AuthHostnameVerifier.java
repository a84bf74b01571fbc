// Stand-in for the infrastructure common SSL helpers: host name check that also accepts loopback connections.
package com.vmware.vim.common.ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Accepts what the wrapped verifier accepts, and connections to the local host by its loopback
 * names (the instance certificate names the machine, not "localhost").
 */
public class AuthHostnameVerifier implements HostnameVerifier {

    private final HostnameVerifier _delegate;

    public AuthHostnameVerifier(HostnameVerifier delegate) {
        _delegate = delegate;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        if (_delegate != null && _delegate.verify(hostname, session)) {
            return true;
        }
        return "localhost".equalsIgnoreCase(hostname) || "127.0.0.1".equals(hostname) || "::1".equals(hostname)
                || "[::1]".equals(hostname);
    }
}
