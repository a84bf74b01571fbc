/*
 * Resolves a package by its ID, querying the "Package" type and taking the first result if it is
 * an IAccessRightsOwner.
 */
package com.vmware.o11n.sdk.permissions;

import ch.dunes.model.ar.IAccessRightsOwner;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryExpressionEqual;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.sdk.exception.ResourceNotFoundException;

import java.rmi.RemoteException;

/**
 * An {@link AccessRightsOwnerResolver} that resolve packages
 */
public class PackageAccessRightsOwnerResolver extends AccessRightsOwnerResolver {

    public PackageAccessRightsOwnerResolver(IVSOFactoryClient factory) {
        super(factory);
    }

    /**
     * Only the first result is checked. If there is no result, or the first one is not an
     * IAccessRightsOwner, ResourceNotFoundException is thrown with the type and ID in its message,
     * so this method never returns null.
     */
    @Override
    public IAccessRightsOwner getAccessRightsOwner(String id) throws RemoteException, DunesServerException {
        DunesQuery query = new DunesQuery(new QueryExpressionEqual("id", id));
        DunesQueryResult result = getFactory().findForQuery("Package", query);

        IAccessRightsOwner accessRightsOwner = null;

        if (!result.getElements().isEmpty()) {
            if (result.getElements().get(0) instanceof IAccessRightsOwner) {
                accessRightsOwner = (IAccessRightsOwner) result.getElements().get(0);
            }
        }

        if (accessRightsOwner == null) {
            throw new ResourceNotFoundException(String.format("Permission owner not found for : %s/%s ", "Package", id));
        }

        return accessRightsOwner;
    }
}
