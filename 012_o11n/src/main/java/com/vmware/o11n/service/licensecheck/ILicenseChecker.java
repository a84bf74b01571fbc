package com.vmware.o11n.service.licensecheck;

import java.util.Set;

import ch.dunes.util.ServerModeCheckerException;

/**
 * Server service deciding, from the license, the modes the server may run in.
 */
public interface ILicenseChecker {

    /**
     * @throws ServerModeCheckerException when the server has no valid license
     */
    void checkServerIntegrity() throws ServerModeCheckerException;

    /**
     * @return the display names of the licensed server modes
     */
    Set<String> getLicensedServerTypes() throws ServerModeCheckerException;

    /**
     * Reads the license settings again.
     */
    void reloadLicense() throws ServerModeCheckerException;
}
