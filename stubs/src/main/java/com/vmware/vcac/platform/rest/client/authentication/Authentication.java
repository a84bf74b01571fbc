// Stand-in for the automation platform's REST client credentials contract.
package com.vmware.vcac.platform.rest.client.authentication;

import java.io.IOException;

import org.apache.http.HttpRequest;

/**
 * Credentials that a REST client adds to every outgoing request.
 */
public interface Authentication {

    /**
     * Adds this authentication's credentials (headers) to the request.
     */
    void authenticate(HttpRequest request) throws IOException;
}
