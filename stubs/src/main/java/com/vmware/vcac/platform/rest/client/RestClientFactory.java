// Stand-in for the automation platform's REST client factory contract.
package com.vmware.vcac.platform.rest.client;

import com.vmware.vcac.platform.rest.client.authentication.Authentication;

/**
 * Creates REST clients for one endpoint with the given credentials.
 */
public interface RestClientFactory {

    RestClient newRestClient(Authentication authentication);
}
