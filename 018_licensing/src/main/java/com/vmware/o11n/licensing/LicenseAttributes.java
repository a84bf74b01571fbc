package com.vmware.o11n.licensing;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Result of a successful license check: attributes taken from the DLF and from the serial number.
 */
public interface LicenseAttributes {

    /**
     * @return the expiration date, or null for a permanent license
     */
    Calendar getExpirationDate();

    /**
     * @return the extended attributes of the DLF (for example "enable", "desc"), may be null
     */
    HashMap<String, String> getExtendedAttributes();

    String getLicenseEdition();

    String getLicenseType();

    String getProductName();

    int getSupport();
}
