/*
 * Access-rights verifier that never denies anything: every check, ownership included, returns
 * true, whatever handle or user is passed.
 */
package com.vmware.o11n.service.support;

import ch.dunes.model.ModelObjectHandle;
import ch.dunes.model.ar.ClientObjectAccessRights;

import com.vmware.o11n.security.annotations.AccessRightsActions;
import com.vmware.o11n.security.auth.IVcoUserToken;
import com.vmware.o11n.service.security.AccessRightsVerifier;

public class GrantAllAccessRightsVerifier implements AccessRightsVerifier {

    @Override
    public boolean hasRights(ModelObjectHandle handle, IVcoUserToken user, AccessRightsActions actions) {
        return true;
    }

    @Override
    public boolean isOwner(ModelObjectHandle handle, IVcoUserToken user) {
        return true;
    }

    @Override
    public ClientObjectAccessRights collectAccessRights(ModelObjectHandle handler, IVcoUserToken user) {
        // Collected rights have all five flags set to true, to match the unconditional grants
        // above.
        return new ClientObjectAccessRights(true, true, true, true, true);
    }

}
