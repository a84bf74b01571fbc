// Stand-in for the infrastructure common helpers: configuration error.
package com.vmware.vim.common;

/**
 * The server configuration could not be read.
 */
public class ConfigException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConfigException(String message) {
        super(message);
    }

    public ConfigException(String message, Throwable cause) {
        super(message, cause);
    }

    public ConfigException(Throwable cause) {
        super(cause);
    }
}
