// Stand-in for the automation platform's STS communication/processing failure.
package com.vmware.vcac.authentication.sts;

/**
 * An STS call failed for a reason other than bad credentials.
 */
public class STSAdapterException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public STSAdapterException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
