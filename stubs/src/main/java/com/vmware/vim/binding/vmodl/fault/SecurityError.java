// Stand-in for the SOAP binding fault SecurityError of the wire-type model.
package com.vmware.vim.binding.vmodl.fault;

import com.vmware.vim.binding.vmodl.RuntimeFault;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Base of the faults for refused authentication or authorization.
 */
@wsdlName("SecurityError")
public class SecurityError extends RuntimeFault {

    private static final long serialVersionUID = 1L;

    public SecurityError() {
    }

    public SecurityError(String message) {
        super(message);
    }

    public SecurityError(String message, Throwable cause) {
        super(message, cause);
    }
}
