// Stand-in for the SOAP binding fault GroupCyclicDependencyFault of the wire-type model.
package com.vmware.vim.binding.sso.admin.fault;

import com.vmware.vim.binding.sso.fault.ServiceFault;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Sign-on admin service fault GroupCyclicDependencyFault.
 */
@wsdlName("SsoAdminFaultGroupCyclicDependencyFault")
public class GroupCyclicDependencyFault extends ServiceFault {

    private static final long serialVersionUID = 1L;

    public GroupCyclicDependencyFault() {
    }

    public GroupCyclicDependencyFault(String message) {
        super(message);
    }

    public GroupCyclicDependencyFault(String message, Throwable cause) {
        super(message, cause);
    }
}
