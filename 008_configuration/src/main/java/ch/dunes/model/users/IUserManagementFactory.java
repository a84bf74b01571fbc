package ch.dunes.model.users;

import ch.dunes.login.ldap.LdapElement;
import ch.dunes.login.ldap.LdapUser;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.util.DunesServerException;

import java.rmi.RemoteException;

/**
 * Looks up users and groups of the directory the server is set up with.
 */
public interface IUserManagementFactory {

    /**
     * Each call may cross the network, hence RemoteException next to the server's own
     * DunesServerException.
     */
    DunesQueryResult searchLdapElements(DunesQuery query) throws RemoteException, DunesServerException;

    LdapElement getLdapElement(String dn) throws RemoteException, DunesServerException;

    LdapUser getLdapUser(String dn) throws RemoteException, DunesServerException;
}
