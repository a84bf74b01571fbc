// Stand-in for the automation platform's SSO admin client creation failure.
package com.vmware.vcac.authentication.admin;

/**
 * An SSO admin client could not be created.
 */
public class SsoAdminClientException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SsoAdminClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
