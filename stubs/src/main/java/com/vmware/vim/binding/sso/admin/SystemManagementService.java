// Stand-in for the sign-on server's SOAP binding service SsoAdminSystemManagementService.
package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * System facts of the server.
 */
@managed
@wsdlName("SsoAdminSystemManagementService")
public interface SystemManagementService extends ManagedObject {

    String[] getRunningServices();
}
