// Stand-in for the SOAP binding fault InvalidProviderFault of the wire-type model.
package com.vmware.vim.binding.sso.admin.fault;

import com.vmware.vim.binding.sso.fault.ServiceFault;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Sign-on admin service fault InvalidProviderFault.
 */
@wsdlName("SsoAdminFaultInvalidProviderFault")
public class InvalidProviderFault extends ServiceFault {

    private static final long serialVersionUID = 1L;

    public InvalidProviderFault() {
    }

    public InvalidProviderFault(String message) {
        super(message);
    }

    public InvalidProviderFault(String message, Throwable cause) {
        super(message, cause);
    }
}
