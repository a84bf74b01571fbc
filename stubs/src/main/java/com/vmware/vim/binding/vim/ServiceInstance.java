// Stand-in for the infrastructure server's SOAP binding: the service instance (licence server API).
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Entry point of the infrastructure server API.
 */
@managed
@wsdlName("ServiceInstance")
public interface ServiceInstance extends ManagedObject {

    ServiceInstanceContent getContent();
}
