// Stand-in for the SOAP binding fault InvalidPrincipalFault of the wire-type model.
package com.vmware.vim.binding.sso.fault;

import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * The named principal is unknown or already exists.
 */
@wsdlName("SsoFaultInvalidPrincipalFault")
public class InvalidPrincipalFault extends ServiceFault {

    private static final long serialVersionUID = 1L;

    public InvalidPrincipalFault() {
    }

    public InvalidPrincipalFault(String message) {
        super(message);
    }

    public InvalidPrincipalFault(String message, Throwable cause) {
        super(message, cause);
    }
}
