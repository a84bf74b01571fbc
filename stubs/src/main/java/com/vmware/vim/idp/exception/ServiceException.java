// Stand-in for the identity provider provisioning client exception ServiceException.
package com.vmware.vim.idp.exception;

/**
 * Base of the domain errors of the provisioning service.
 */
public class ServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public ServiceException(Throwable cause) {
        super(cause);
    }
}
