// Stand-in for the SOAP binding fault NotAuthenticated of the wire-type model.
package com.vmware.vim.binding.sso.fault;

import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * The session is not logged in.
 */
@wsdlName("SsoFaultNotAuthenticated")
public class NotAuthenticated extends SecurityError {

    private static final long serialVersionUID = 1L;

    public NotAuthenticated() {
    }

    public NotAuthenticated(String message) {
        super(message);
    }

    public NotAuthenticated(String message, Throwable cause) {
        super(message, cause);
    }
}
