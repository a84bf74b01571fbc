// Stand-in for the SOAP binding fault DomainNotFoundFault of the wire-type model.
package com.vmware.vim.binding.sso.admin.fault;

import com.vmware.vim.binding.sso.fault.ServiceFault;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Sign-on admin service fault DomainNotFoundFault.
 */
@wsdlName("SsoAdminFaultDomainNotFoundFault")
public class DomainNotFoundFault extends ServiceFault {

    private static final long serialVersionUID = 1L;

    public DomainNotFoundFault() {
    }

    public DomainNotFoundFault(String message) {
        super(message);
    }

    public DomainNotFoundFault(String message, Throwable cause) {
        super(message, cause);
    }
}
