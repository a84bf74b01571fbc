// Stand-in for the component registry's endpoint protocol values.
package com.vmware.vcac.componentregistry.rest.stubs;

/**
 * Protocol spoken at an endpoint.
 */
public enum EndPointProtocol {
    REST, HTTP
}
