package com.vmware.o11n.sdk.queryservice;

/**
 * Signals that a query result element has no entry for a key.
 */
public class NoSuchKeyException extends Exception {
    private static final long serialVersionUID = 1L;

    private final String key;

    /**
     * The key is kept apart from the message so callers can read it without parsing.
     */
    public NoSuchKeyException(String key) {
        super("No such key: " + key);
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
