// Stand-in for the SOAP binding fault DuplicateDomainNameFault of the wire-type model.
package com.vmware.vim.binding.sso.admin.fault;

import com.vmware.vim.binding.sso.fault.ServiceFault;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Sign-on admin service fault DuplicateDomainNameFault.
 */
@wsdlName("SsoAdminFaultDuplicateDomainNameFault")
public class DuplicateDomainNameFault extends ServiceFault {

    private static final long serialVersionUID = 1L;

    public DuplicateDomainNameFault() {
    }

    public DuplicateDomainNameFault(String message) {
        super(message);
    }

    public DuplicateDomainNameFault(String message, Throwable cause) {
        super(message, cause);
    }
}
