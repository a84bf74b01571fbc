// Stand-in for the SOAP binding fault InternalFault of the wire-type model.
package com.vmware.vim.binding.sso.fault;

import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Internal failure of the sign-on server.
 */
@wsdlName("SsoFaultInternalFault")
public class InternalFault extends ServiceFault {

    private static final long serialVersionUID = 1L;

    public InternalFault() {
    }

    public InternalFault(String message) {
        super(message);
    }

    public InternalFault(String message, Throwable cause) {
        super(message, cause);
    }
}
