package com.vmware.o11n.model.license;

import java.util.Set;

import ch.dunes.util.ServerModeCheckerException;

/**
 * Checks the server license and tells the server modes it allows.
 */
public interface ILicenseHelper {

    /**
     * @throws ServerModeCheckerException when no valid license is available
     */
    void checkLicense() throws ServerModeCheckerException;

    /**
     * @return the display names of the server modes the license allows
     */
    Set<String> getLicensedServerTypes() throws ServerModeCheckerException;
}
