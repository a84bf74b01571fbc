// Stand-in for the infrastructure common SSL helpers: certificate load error.
package com.vmware.vim.common.ssl;

/**
 * A certificate or key store could not be loaded.
 */
public class CertificateLoadException extends Exception {

    private static final long serialVersionUID = 1L;

    public CertificateLoadException(String message) {
        super(message);
    }

    public CertificateLoadException(String message, Throwable cause) {
        super(message, cause);
    }

    public CertificateLoadException(Throwable cause) {
        super(cause);
    }
}
