// Stand-in for the SOAP binding fault ServiceFault of the wire-type model.
package com.vmware.vim.binding.sso.fault;

import com.vmware.vim.binding.vmodl.MethodFault;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Base of the checked-style sign-on server faults.
 */
@wsdlName("SsoFaultServiceFault")
public class ServiceFault extends MethodFault {

    private static final long serialVersionUID = 1L;

    public ServiceFault() {
    }

    public ServiceFault(String message) {
        super(message);
    }

    public ServiceFault(String message, Throwable cause) {
        super(message, cause);
    }
}
