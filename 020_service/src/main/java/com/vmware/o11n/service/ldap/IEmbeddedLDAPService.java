package com.vmware.o11n.service.ldap;

/**
 * The directory server embedded in the installation, started when the settings select it.
 */
public interface IEmbeddedLDAPService {

    /**
     * Returns nothing and declares no checked exception, so a failed start can only surface as an
     * unchecked exception.
     */
    void startService();
}
