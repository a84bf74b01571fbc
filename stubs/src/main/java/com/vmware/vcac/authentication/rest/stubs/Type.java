// Stand-in for the identity service's group type values.
package com.vmware.vcac.authentication.rest.stubs;

/**
 * Kind of group: one of the SSO directory or a custom group of the identity service.
 */
public enum Type {
    SSO, CUSTOM
}
