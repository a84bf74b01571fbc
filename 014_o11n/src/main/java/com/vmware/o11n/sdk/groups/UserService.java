/*
 * Declares the LDAP lookups: a search with a Dunes query and the fetch of a single element by
 * name. Server and RMI failures go to the caller.
 */
package com.vmware.o11n.sdk.groups;

import ch.dunes.login.ldap.LdapElement;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.util.DunesServerException;

import java.rmi.RemoteException;

/**
 * Interface between Spring and Dunes dealing with searching LdapElements
 *
 */
public interface UserService {

    public DunesQueryResult searchLdapElements(DunesQuery query) throws DunesServerException, RemoteException;
    public LdapElement getLdapElement(String dn) throws DunesServerException, RemoteException;
}
