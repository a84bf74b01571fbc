/*
 * Error for an object reference that cannot be resolved. The ResponseStatus annotation makes
 * Spring MVC answer with HTTP 400 when this exception leaves a handler. The message is built
 * either from a type and id or from a raw href, with an optional cause.
 */
package com.vmware.o11n.sdk.exception;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.BAD_REQUEST)
public class InvalidObjectReferenceException extends RestApiException {
    private static final long serialVersionUID = 1L;

    public InvalidObjectReferenceException(String type, String id) {
        super("Invalid object type (" + type + ") or id (" + id + ").");
    }

    public InvalidObjectReferenceException(String href) {
        super("Invalid object reference: " + href);
    }

    public InvalidObjectReferenceException(String type, String id, Throwable cause) {
        super("Invalid object type (" + type + ") or id (" + id + ").", cause);
    }

    public InvalidObjectReferenceException(String href, Throwable cause) {
        super("Invalid object reference: " + href, cause);
    }

}
