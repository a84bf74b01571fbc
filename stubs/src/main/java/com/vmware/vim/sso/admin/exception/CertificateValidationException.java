// Stand-in for the sign-on server's admin client API exception CertificateValidationException.
package com.vmware.vim.sso.admin.exception;

import java.security.cert.X509Certificate;

/**
 * The server certificate was not trusted; carries the chain and thumbprint that were seen.
 */
public class CertificateValidationException extends SystemException {

    private static final long serialVersionUID = 1L;

    private final X509Certificate[] _certificateChain;
    private final String _thumbprint;

    public CertificateValidationException(String message, Throwable cause,
            X509Certificate[] certificateChain, String thumbprint) {
        super(message, cause);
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
