// Stand-in for the infrastructure common helpers: the configuration of this server instance.
package com.vmware.vim.common;

import java.security.KeyStore;

/**
 * Instance settings: id, directory (LDAP) connection and the instance key store.
 */
public interface InstanceConfig {

    String getInstanceGuid();

    int getLdapPort();

    String getLdapHost();

    boolean getLdapSsl();

    String getApplicationDN();

    String getLdapUser();

    String getLdapPassword();

    String getLDAPInstanceName();

    KeyStore getKeyStore();

    String getKeyStorePassword();
}
