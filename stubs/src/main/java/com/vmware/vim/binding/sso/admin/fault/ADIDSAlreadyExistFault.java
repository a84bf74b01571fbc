// Stand-in for the SOAP binding fault ADIDSAlreadyExistFault of the wire-type model.
package com.vmware.vim.binding.sso.admin.fault;

import com.vmware.vim.binding.sso.fault.ServiceFault;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Sign-on admin service fault ADIDSAlreadyExistFault.
 */
@wsdlName("SsoAdminFaultADIDSAlreadyExistFault")
public class ADIDSAlreadyExistFault extends ServiceFault {

    private static final long serialVersionUID = 1L;

    public ADIDSAlreadyExistFault() {
    }

    public ADIDSAlreadyExistFault(String message) {
        super(message);
    }

    public ADIDSAlreadyExistFault(String message, Throwable cause) {
        super(message, cause);
    }
}
