// Stand-in for the sign-on server's SOAP binding service GroupCheckServiceInstance.
package com.vmware.vim.binding.sso.groupcheck;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Entry point of the group-check service.
 */
@managed
@wsdlName("GroupCheckServiceInstance")
public interface ServiceInstance extends ManagedObject {

    ServiceContent retrieveServiceContent();
}
