// Stand-in for the infrastructure server fault NoPermission (licence server API).
package com.vmware.vim.binding.vim.fault;

import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * The session lacks the privilege for the call.
 */
@wsdlName("NoPermission")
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
