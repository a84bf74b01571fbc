// Stand-in for the sign-on server's token client exception ServerSecurityException.
package com.vmware.vim.sso.client.exception;

/**
 * The token service answer failed a security check.
 */
public class ServerSecurityException extends SsoException {

    private static final long serialVersionUID = 1L;

    public ServerSecurityException(String message) {
        super(message);
    }

    public ServerSecurityException(String message, Throwable cause) {
        super(message, cause);
    }

    public ServerSecurityException(Throwable cause) {
        super(cause);
    }
}
