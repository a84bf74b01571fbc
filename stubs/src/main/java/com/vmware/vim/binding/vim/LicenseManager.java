// Stand-in for the infrastructure server's SOAP binding: the licence manager (licence server API).
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * The licence manager; gives the licence assignment manager.
 */
@managed
@wsdlName("LicenseManager")
public interface LicenseManager extends ManagedObject {

    ManagedObjectReference getLicenseAssignmentManager();
}
