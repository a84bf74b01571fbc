package com.vmware.o11n.service.ldap;

import ch.dunes.login.ldap.LdapAuthenticationException;
import ch.dunes.login.ldap.LdapDomain;
import ch.dunes.login.ldap.LdapElement;
import ch.dunes.login.ldap.LdapUser;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.vso.sdk.api.IUserToken;

/**
 * Access to the directory of users and groups.
 */
public interface ILdapCenter {

    LdapDomain getLdapDomain();

    DunesQueryResult searchLdapElements(DunesQuery query);

    /**
     * fullLdapName is the element's full name in the directory, not a short login name.
     */
    LdapElement findLdapElement(String fullLdapName);

    LdapUser findLdapUser(String fullLdapName);

    /**
     * A failed login is signalled by throwing LdapAuthenticationException.
     */
    LdapUser loginUser(IUserToken ut) throws LdapAuthenticationException;

    String getLdapPropertiesPath();

    String getLdapUrl();

    String getLdapReferral();

    String getLdapSecurityAuthentication();
}
