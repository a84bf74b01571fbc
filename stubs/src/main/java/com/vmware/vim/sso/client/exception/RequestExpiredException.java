// Stand-in for the sign-on server's token client exception RequestExpiredException.
package com.vmware.vim.sso.client.exception;

/**
 * The token request arrived after it expired.
 */
public class RequestExpiredException extends SsoException {

    private static final long serialVersionUID = 1L;

    public RequestExpiredException(String message) {
        super(message);
    }

    public RequestExpiredException(String message, Throwable cause) {
        super(message, cause);
    }

    public RequestExpiredException(Throwable cause) {
        super(cause);
    }
}
