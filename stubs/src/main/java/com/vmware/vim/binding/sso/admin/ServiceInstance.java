// Stand-in for the sign-on server's SOAP binding service SsoAdminServiceInstance.
package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Entry point of the admin service.
 */
@managed
@wsdlName("SsoAdminServiceInstance")
public interface ServiceInstance extends ManagedObject {

    ServiceContent retrieveServiceContent();
}
