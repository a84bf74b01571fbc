/*
 * Checked exception for failures setting up database configs and data sources, optionally wrapping
 * the underlying cause.
 */
package com.vmware.vim.common.vdb;

public class VdbException extends Exception {
    public VdbException() {
    }

    public VdbException(String message, Throwable cause) {
        super(message, cause);
    }

    public VdbException(String message) {
        super(message);
    }

    public VdbException(Throwable cause) {
        super(cause);
    }
}
