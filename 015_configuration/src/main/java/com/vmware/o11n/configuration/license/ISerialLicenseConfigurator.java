/*
 * Contract for applying licensing from a server serial and a solution key.
 */
package com.vmware.o11n.configuration.license;

public interface ISerialLicenseConfigurator {
    void configure(String serverSerial, String solutionKey);
}
