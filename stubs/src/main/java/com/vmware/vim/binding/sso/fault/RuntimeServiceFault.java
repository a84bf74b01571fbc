// Stand-in for the SOAP binding fault RuntimeServiceFault of the wire-type model.
package com.vmware.vim.binding.sso.fault;

import com.vmware.vim.binding.vmodl.RuntimeFault;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Unexpected sign-on server failure.
 */
@wsdlName("SsoFaultRuntimeServiceFault")
public class RuntimeServiceFault extends RuntimeFault {

    private static final long serialVersionUID = 1L;

    public RuntimeServiceFault() {
    }

    public RuntimeServiceFault(String message) {
        super(message);
    }

    public RuntimeServiceFault(String message, Throwable cause) {
        super(message, cause);
    }
}
