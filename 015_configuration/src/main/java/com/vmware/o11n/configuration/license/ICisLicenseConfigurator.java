/*
 * Contract for applying licensing from a CIS host using SSO credentials.
 */
package com.vmware.o11n.configuration.license;

public interface ICisLicenseConfigurator {
    void configure(String cisHostname, String ssoUsername, String ssoPassword);
}
