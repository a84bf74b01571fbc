// Stand-in for the SOAP binding fault PasswordPolicyViolationFault of the wire-type model.
package com.vmware.vim.binding.sso.admin.fault;

import com.vmware.vim.binding.sso.fault.ServiceFault;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Sign-on admin service fault PasswordPolicyViolationFault.
 */
@wsdlName("SsoAdminFaultPasswordPolicyViolationFault")
public class PasswordPolicyViolationFault extends ServiceFault {

    private static final long serialVersionUID = 1L;

    public PasswordPolicyViolationFault() {
    }

    public PasswordPolicyViolationFault(String message) {
        super(message);
    }

    public PasswordPolicyViolationFault(String message, Throwable cause) {
        super(message, cause);
    }
}
