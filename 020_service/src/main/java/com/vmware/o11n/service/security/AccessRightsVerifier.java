package com.vmware.o11n.service.security;

import ch.dunes.model.ModelObjectHandle;
import ch.dunes.model.ar.ClientObjectAccessRights;

import com.vmware.o11n.security.annotations.AccessRightsActions;
import com.vmware.o11n.security.auth.IVcoUserToken;

/**
 * Decision point used by the interceptor. Both checks get the handle as built by the caller, so
 * the type may be null when only an owner id is known.
 */
public interface AccessRightsVerifier {

    /**
     * Returns true if the specified user has the specified rights for the specified object
     * @param handle - the targeted object
     * @param userToken - the rights owner
     * @param rightsToCheck - a set of rights that have to be granted to the user for the targeted object
     */
    boolean hasRights(ModelObjectHandle handle, IVcoUserToken userToken, AccessRightsActions rightsToCheck);

    /**
     * Returns true if the specified user is owner of the specified object
     * @param handle - the targeted object
     * @param userToken - the owner user
     */
    boolean isOwner(ModelObjectHandle handle, IVcoUserToken userToken);

    /**
     * Return ClientObjectAccessRights, owned by the specified object and holding all the accessRights for it for the specified user
     * @param handle - the targeted object
     * @param userToken - the rights owner
     */
    ClientObjectAccessRights collectAccessRights(ModelObjectHandle handle, IVcoUserToken userToken);

}
