package com.vmware.o11n.model.license.jdbc;

import java.util.Collection;

import ch.dunes.model.license.LicenseElement;

/**
 * Storage of the licenses.
 */
public interface DBLicenseWarden {

    /**
     * @param target the server target or a plug-in name
     * @return the licenses stored for the target, empty if none
     */
    Collection<LicenseElement> getLicenseElementsForTarget(String target);

    /**
     * @return true when the license was stored
     */
    boolean insertLicenseElement(LicenseElement element);
}
