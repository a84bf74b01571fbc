// Stand-in for the SOAP binding fault HostNotJoinedRequiredDomainFault of the wire-type model.
package com.vmware.vim.binding.sso.admin.fault;

import com.vmware.vim.binding.sso.fault.ServiceFault;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Sign-on admin service fault HostNotJoinedRequiredDomainFault.
 */
@wsdlName("SsoAdminFaultHostNotJoinedRequiredDomainFault")
public class HostNotJoinedRequiredDomainFault extends ServiceFault {

    private static final long serialVersionUID = 1L;

    public HostNotJoinedRequiredDomainFault() {
    }

    public HostNotJoinedRequiredDomainFault(String message) {
        super(message);
    }

    public HostNotJoinedRequiredDomainFault(String message, Throwable cause) {
        super(message, cause);
    }
}
