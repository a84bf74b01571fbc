// Stand-in for the sign-on server's SOAP binding service SsoAdminPasswordPolicyService.
package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Reads and updates the local password policy.
 */
@managed
@wsdlName("SsoAdminPasswordPolicyService")
public interface PasswordPolicyService extends ManagedObject {

    PasswordPolicy getLocalPasswordPolicy();

    void updateLocalPasswordPolicy(PasswordPolicy policy);
}
