// Stand-in for the SOAP binding fault DomainManagerFault of the wire-type model.
package com.vmware.vim.binding.sso.admin.fault;

import com.vmware.vim.binding.sso.fault.ServiceFault;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Sign-on admin service fault DomainManagerFault.
 */
@wsdlName("SsoAdminFaultDomainManagerFault")
public class DomainManagerFault extends ServiceFault {

    private static final long serialVersionUID = 1L;

    public DomainManagerFault() {
    }

    public DomainManagerFault(String message) {
        super(message);
    }

    public DomainManagerFault(String message, Throwable cause) {
        super(message, cause);
    }
}
