// Stand-in for the automation platform's SAML token reading/validation failure.
package com.vmware.vcac.authentication.http;

/**
 * A SAML token could not be read or is not valid.
 */
public class SamlAuthenticationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SamlAuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }
}
