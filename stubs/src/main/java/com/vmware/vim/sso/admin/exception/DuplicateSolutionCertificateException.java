// Stand-in for the sign-on server's admin client API exception DuplicateSolutionCertificateException.
package com.vmware.vim.sso.admin.exception;

/**
 * Another solution user already holds that certificate.
 */
public class DuplicateSolutionCertificateException extends ServiceException {

    private static final long serialVersionUID = 1L;

    public DuplicateSolutionCertificateException(String message) {
        super(message);
    }

    public DuplicateSolutionCertificateException(String message, Throwable cause) {
        super(message, cause);
    }

    public DuplicateSolutionCertificateException(Throwable cause) {
        super(cause);
    }
}
