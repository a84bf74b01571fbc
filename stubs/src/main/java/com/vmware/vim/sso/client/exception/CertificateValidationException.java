// Stand-in for the sign-on server's token client exception CertificateValidationException.
package com.vmware.vim.sso.client.exception;

/**
 * The token service certificate was not trusted.
 */
public class CertificateValidationException extends SsoException {

    private static final long serialVersionUID = 1L;

    public CertificateValidationException(String message) {
        super(message);
    }

    public CertificateValidationException(String message, Throwable cause) {
        super(message, cause);
    }

    public CertificateValidationException(Throwable cause) {
        super(cause);
    }
}
