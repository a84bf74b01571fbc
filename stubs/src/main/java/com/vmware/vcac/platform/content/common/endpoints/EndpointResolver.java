// Stand-in for the automation platform's resolver of the endpoint (base URL) serving a form.
package com.vmware.vcac.platform.content.common.endpoints;

/**
 * Gives the endpoint URL to call.
 */
public interface EndpointResolver {

    String getEndpoint();
}
