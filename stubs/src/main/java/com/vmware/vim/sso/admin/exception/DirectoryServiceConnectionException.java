// Stand-in for the sign-on server's admin client API exception DirectoryServiceConnectionException.
package com.vmware.vim.sso.admin.exception;

/**
 * The directory service of an identity source cannot be reached.
 */
public class DirectoryServiceConnectionException extends ServiceException {

    private static final long serialVersionUID = 1L;

    public DirectoryServiceConnectionException(String message) {
        super(message);
    }

    public DirectoryServiceConnectionException(String message, Throwable cause) {
        super(message, cause);
    }

    public DirectoryServiceConnectionException(Throwable cause) {
        super(cause);
    }
}
