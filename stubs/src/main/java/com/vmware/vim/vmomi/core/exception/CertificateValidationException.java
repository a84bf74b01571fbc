// Stand-in for the SOAP core exception CertificateValidationException.
package com.vmware.vim.vmomi.core.exception;

import java.security.cert.X509Certificate;

/**
 * The server certificate was not trusted; carries the chain and its thumbprint.
 */
public class CertificateValidationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final X509Certificate[] _certificateChain;
    private final String _thumbprint;

    public CertificateValidationException(String message, X509Certificate[] certificateChain, String thumbprint) {
        super(message);
        _certificateChain = certificateChain;
        _thumbprint = thumbprint;
    }

    public X509Certificate[] getCertificateChain() {
        return _certificateChain;
    }

    public String getThumbprint() {
        return _thumbprint;
    }
}
