/*
 * Spring component that implements UserService by passing each call straight to the factory client
 * held by BaseService. The no-argument constructor is for container creation, and the other
 * constructor takes the client directly.
 */
package com.vmware.o11n.sdk.groups;

import ch.dunes.login.ldap.LdapElement;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.sdk.service.BaseService;

import java.rmi.RemoteException;

import org.springframework.stereotype.Component;

@Component
public class UserServiceImpl extends BaseService implements UserService {

    public UserServiceImpl() {
        super();
    }


    public UserServiceImpl(IVSOFactoryClient vcoFactory) {
        super(vcoFactory);
    }

    @Override
    public DunesQueryResult searchLdapElements(DunesQuery query)
            throws DunesServerException, RemoteException {
        return getFactoryClient().searchLdapElements(query);
    }


    @Override
    public LdapElement getLdapElement(String element) throws DunesServerException, RemoteException {
        // The interface calls this parameter dn. It is handed to the client unchanged.
        return getFactoryClient().getLdapElement(element);
    }
}
