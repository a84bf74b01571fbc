// Stand-in for the automation platform's HTTP method values of signable requests.
package com.vmware.vcac.authentication.sso.client;

/**
 * HTTP request methods.
 */
public enum Method {
    GET, HEAD, POST, PUT, PATCH, DELETE, OPTIONS, TRACE
}
