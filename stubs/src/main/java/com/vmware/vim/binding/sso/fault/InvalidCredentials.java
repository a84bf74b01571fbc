// Stand-in for the SOAP binding fault InvalidCredentials of the wire-type model.
package com.vmware.vim.binding.sso.fault;

import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * The credentials given to the sign-on server were refused.
 */
@wsdlName("SsoFaultInvalidCredentials")
public class InvalidCredentials extends SecurityError {

    private static final long serialVersionUID = 1L;

    public InvalidCredentials() {
    }

    public InvalidCredentials(String message) {
        super(message);
    }

    public InvalidCredentials(String message, Throwable cause) {
        super(message, cause);
    }
}
