/*
 * An exception for catalog lookups that carries a message and/or cause. Spring's @ResponseStatus
 * maps it to HTTP 404 when it escapes a web handler.
 */
package com.vmware.o11n.sdk.queryservice.adaptors.system.catalog.exceptions;

import com.vmware.o11n.sdk.exception.RestApiException;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.NOT_FOUND)
public class CatalogPathException extends RestApiException
{
    private static final long serialVersionUID = 1L;

    public CatalogPathException()
    {
        super();
    }

    public CatalogPathException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public CatalogPathException(String message)
    {
        super(message);
    }

    public CatalogPathException(Throwable cause)
    {
        super(cause);
    }

}
