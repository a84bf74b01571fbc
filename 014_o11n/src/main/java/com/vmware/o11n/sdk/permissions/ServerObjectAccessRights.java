/*
 * Resolves the owner for server-level permissions by returning the factory's server object,
 * whatever id is passed; PermissionsServiceImpl picks it for ResourceType.Server.
 */
package com.vmware.o11n.sdk.permissions;

import ch.dunes.model.ar.IAccessRightsOwner;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.util.DunesServerException;

import java.rmi.RemoteException;

public class ServerObjectAccessRights extends AccessRightsOwnerResolver {

	public ServerObjectAccessRights(IVSOFactoryClient factoryClient) {
		super(factoryClient);
	}

	@Override
	public IAccessRightsOwner getAccessRightsOwner(String id) throws RemoteException, DunesServerException {
		return getFactory().getServerObject();
	}
	
	

}
