// Stand-in for the identity service's user data class.
package com.vmware.vcac.authentication.rest.stubs;

import java.io.Serializable;

import com.vmware.vcac.platform.rest.data.PrincipalId;

/**
 * A user of the identity service.
 */
public class User implements Serializable {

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
        return obj instanceof User && principalId != null && principalId.equals(((User) obj).principalId);
    }

    @Override
    public int hashCode() {
        return principalId == null ? 0 : principalId.hashCode();
    }
}
