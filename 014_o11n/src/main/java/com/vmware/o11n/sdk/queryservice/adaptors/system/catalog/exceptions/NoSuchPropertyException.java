package com.vmware.o11n.sdk.queryservice.adaptors.system.catalog.exceptions;

import com.vmware.o11n.sdk.exception.RestApiException;

/**
 * Signals that a query names a property the catalog item type does not have; maps to HTTP 400.
 */
public class NoSuchPropertyException extends RestApiException {
    private static final long serialVersionUID = 1L;

    public NoSuchPropertyException(String message) {
        super(message);
    }

    /**
     * Use this form to keep the exception that revealed the missing property as the cause.
     */
    public NoSuchPropertyException(String message, Throwable cause) {
        super(message, cause);
    }
}
