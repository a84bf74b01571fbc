// Stand-in for the automation platform's STS authentication failure.
package com.vmware.vcac.authentication.sts;

/**
 * The STS refused the credentials.
 */
public class AuthenticationFailedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public AuthenticationFailedException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
