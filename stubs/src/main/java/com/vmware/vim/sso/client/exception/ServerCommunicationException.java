// Stand-in for the sign-on server's token client exception ServerCommunicationException.
package com.vmware.vim.sso.client.exception;

/**
 * The token service could not be reached.
 */
public class ServerCommunicationException extends SsoException {

    private static final long serialVersionUID = 1L;

    public ServerCommunicationException(String message) {
        super(message);
    }

    public ServerCommunicationException(String message, Throwable cause) {
        super(message, cause);
    }

    public ServerCommunicationException(Throwable cause) {
        super(cause);
    }
}
