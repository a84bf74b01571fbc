package com.vmware.o11n.service;

import ch.dunes.model.ar.AccessRights;
import ch.dunes.util.DunesServerException;
import java.util.Collection;

/**
 * Management service of the stored inventory objects (see AccessRightsManagementServiceImpl).
 */
public interface IAccessRightsManagementService {

    /**
     * Returns every rights entry of one owner, as a collection.
     */
    Collection<AccessRights> getAccessRights(String ownerId) throws DunesServerException;

    /**
     * Insert returns an AccessRights, while update and delete return nothing.
     */
    AccessRights insertAccessRights(AccessRights ar) throws DunesServerException;

    void updateAccessRights(AccessRights ar) throws DunesServerException;

    void deleteAccessRights(AccessRights ar) throws DunesServerException;
}
