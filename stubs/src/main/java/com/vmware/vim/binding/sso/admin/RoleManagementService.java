// Stand-in for the sign-on server's SOAP binding service SsoAdminRoleManagementService.
package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.sso.PrincipalId;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Grants and checks the roles of principals.
 */
@managed
@wsdlName("SsoAdminRoleManagementService")
public interface RoleManagementService extends ManagedObject {

    boolean hasAdministratorRole(PrincipalId userId);

    boolean hasRegularUserRole(PrincipalId userId);

    boolean setRole(PrincipalId userId, String role);

    boolean grantWSTrustRole(PrincipalId userId, String role);

    boolean revokeWSTrustRole(PrincipalId userId, String role);

    boolean grantIDPProvisioningRole(PrincipalId userId, String role);

    boolean revokeIDPProvisioningRole(PrincipalId userId, String role);
}
