// Stand-in for the infrastructure server fault InvalidLogin (licence server API).
package com.vmware.vim.binding.vim.fault;

import com.vmware.vim.binding.vmodl.MethodFault;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * The server refused the login.
 */
@wsdlName("InvalidLogin")
public class InvalidLogin extends MethodFault {

    private static final long serialVersionUID = 1L;

    public InvalidLogin() {
    }

    public InvalidLogin(String message) {
        super(message);
    }

    public InvalidLogin(String message, Throwable cause) {
        super(message, cause);
    }
}
