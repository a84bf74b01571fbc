// Stand-in for the automation platform's failure of a remote (provider) evaluation.
package com.vmware.vcac.platform.content.exceptions;

/**
 * A remote data or metadata provider failed to evaluate a request.
 */
public class RemoteEvaluationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public RemoteEvaluationException(String message, Throwable cause) {
        super(message, cause);
    }
}
