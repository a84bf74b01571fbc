// Stand-in for the identity service's group data class.
package com.vmware.vcac.authentication.rest.stubs;

import java.io.Serializable;

import com.vmware.vcac.platform.rest.data.PrincipalId;

/**
 * A group of the identity service.
 */
public class Group implements Serializable {

    private static final long serialVersionUID = 1L;

    private PrincipalId principalId;

    public PrincipalId getPrincipalId() {
        return principalId;
    }

    public void setPrincipalId(PrincipalId principalId) {
        this.principalId = principalId;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Group && principalId != null && principalId.equals(((Group) obj).principalId);
    }

    @Override
    public int hashCode() {
        return principalId == null ? 0 : principalId.hashCode();
    }
}
