package com.vmware.o11n.service;

import ch.dunes.login.ldap.LdapElement;
import ch.dunes.login.ldap.LdapUser;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.util.DunesServerException;

/**
 * Management service of the stored inventory objects (see UserManagementServiceImpl).
 */
public interface IUserManagementService {

    DunesQueryResult searchLdapElements(DunesQuery aQuery) throws DunesServerException;

    /**
     * The key is a DN string. getLdapUser takes the same kind of key and returns an LdapUser.
     */
    LdapElement getLdapElement(String aDn) throws DunesServerException;

    LdapUser getLdapUser(String aDn) throws DunesServerException;
}
