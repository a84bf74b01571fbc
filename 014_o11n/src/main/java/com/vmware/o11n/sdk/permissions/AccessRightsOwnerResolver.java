package com.vmware.o11n.sdk.permissions;

import ch.dunes.model.ar.IAccessRightsOwner;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.util.DunesServerException;

import java.rmi.RemoteException;

/**
 * Abstract class that represents a strategy for finding a {@link IAccessRightsOwner}
 */
public abstract class AccessRightsOwnerResolver {
	/**
	 * The factory client that subclasses use to run their lookup queries.
	 */
	private IVSOFactoryClient factory;
	
	/**
	 * Base of the strategies that map a string id to an access-rights owner; the factory is stored
	 * through the setter, so it can be replaced later.
	 */
	public AccessRightsOwnerResolver(IVSOFactoryClient factory) {
		setFactory(factory);
	}

	/**
	 * Find and return an {@link IAccessRightsOwner} based on a specific string
	 * identifier
	 *
	 * @param id
	 *            identifier of the {@link IAccessRightsOwner}
	 * @return {@link IAccessRightsOwner}
	 * @throws RemoteException
	 * @throws DunesServerException
	 */
	public abstract IAccessRightsOwner getAccessRightsOwner(String id) throws RemoteException,DunesServerException;
	
	/**
	 * Set a reference to a {@link IVSOFactoryClient}
	 * @param factory
	 */
	public void setFactory(IVSOFactoryClient factory) {
		this.factory = factory;
	}
	
	/**
	 * Get a reference to a {@link IVSOFactoryClient}
	 * @return
	 */
	public IVSOFactoryClient getFactory() {
		return this.factory;
	}
}
