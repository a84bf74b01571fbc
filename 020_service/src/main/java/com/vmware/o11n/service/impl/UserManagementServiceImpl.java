/*
 * Exposes LDAP lookups by passing each call unchanged to the injected LDAP center, inside a
 * read-only transaction.
 */
package com.vmware.o11n.service.impl;

import ch.dunes.login.ldap.LdapElement;
import ch.dunes.login.ldap.LdapUser;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.service.IUserManagementService;
import com.vmware.o11n.service.ldap.ILdapCenter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class UserManagementServiceImpl implements IUserManagementService {

    @Autowired
    private ILdapCenter ldapCenter;

    /**
     * Returns the LDAP center's result and exceptions as they are.
     */
    @Override
    public DunesQueryResult searchLdapElements(DunesQuery aQuery) throws DunesServerException {
        return ldapCenter.searchLdapElements(aQuery);
    }

    /**
     * Looks up an element by its distinguished name; getLdapUser does the same for users.
     */
    @Override
    public LdapElement getLdapElement(String aDn) throws DunesServerException {

        return ldapCenter.findLdapElement(aDn);
    }

    @Override
    public LdapUser getLdapUser(String aDn) throws DunesServerException {
        return ldapCenter.findLdapUser(aDn);
    }
}
