// Stand-in for the SOAP binding fault NoPermission of the wire-type model.
package com.vmware.vim.binding.sso.fault;

import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * The caller lacks the privilege for the operation.
 */
@wsdlName("SsoFaultNoPermission")
public class NoPermission extends SecurityError {

    private static final long serialVersionUID = 1L;

    public NoPermission() {
    }

    public NoPermission(String message) {
        super(message);
    }

    public NoPermission(String message, Throwable cause) {
        super(message, cause);
    }
}
