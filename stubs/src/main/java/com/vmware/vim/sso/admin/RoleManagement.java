// Stand-in for the sign-on server's admin client API (RoleManagement).
package com.vmware.vim.sso.admin;

import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.admin.exception.InvalidPrincipalException;
import com.vmware.vim.sso.admin.exception.NoPermissionException;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.exception.SystemException;

/**
 * Roles of principals.
 */
public interface RoleManagement {

    boolean hasAdministratorRole(PrincipalId userId) throws InvalidPrincipalException, NotAuthenticatedException, SystemException;

    boolean hasRegularUserRole(PrincipalId userId) throws InvalidPrincipalException, NotAuthenticatedException, SystemException;

    boolean setRole(PrincipalId userId, Role role) throws InvalidPrincipalException, NotAuthenticatedException, SystemException;

    boolean grantWSTrustRole(PrincipalId userId, WSTrustRole role) throws InvalidPrincipalException, NotAuthenticatedException, NoPermissionException;

    boolean revokeWSTrustRole(PrincipalId userId, WSTrustRole role) throws InvalidPrincipalException, NotAuthenticatedException, NoPermissionException;

    boolean grantIDPProvisioningRole(PrincipalId userId, IDPProvisioningRole role) throws InvalidPrincipalException, NotAuthenticatedException, NoPermissionException;

    boolean revokeIDPProvisioningRole(PrincipalId userId, IDPProvisioningRole role) throws InvalidPrincipalException, NotAuthenticatedException, NoPermissionException;

    /**
     * Administrative roles.
     */
    enum Role {
        GuestUser, RegularUser, Administrator
    }

    /**
     * Token service roles.
     */
    enum WSTrustRole {
        ActAsUser
    }

    /**
     * Identity provider provisioning roles.
     */
    enum IDPProvisioningRole {
        IDPAdministrator
    }
}
