/*
 * Contract for applying licensing from a vCenter host using SSO credentials.
 */
package com.vmware.o11n.configuration.license;

public interface IVcLicenseConfigurator {
    void configure(String vcHostname, String ssoUsername, String ssoPassword);
}
