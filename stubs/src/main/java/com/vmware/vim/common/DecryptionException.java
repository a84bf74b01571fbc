// Stand-in for the infrastructure common helpers: decryption error.
package com.vmware.vim.common;

/**
 * An encrypted setting could not be decrypted.
 */
public class DecryptionException extends Exception {

    private static final long serialVersionUID = 1L;

    public DecryptionException(String message) {
        super(message);
    }

    public DecryptionException(String message, Throwable cause) {
        super(message, cause);
    }

    public DecryptionException(Throwable cause) {
        super(cause);
    }
}
