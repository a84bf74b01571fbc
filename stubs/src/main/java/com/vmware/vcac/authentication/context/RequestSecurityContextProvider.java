// Stand-in for the automation platform's source of the current request's security context and credentials.
package com.vmware.vcac.authentication.context;

/**
 * Gives the security context of the current request and its credentials.
 */
public interface RequestSecurityContextProvider<T> {

    RequestSecurityContext currentSecurityContext();

    T getCredentials();
}
