// Stand-in for the SOAP binding fault NoSuchRelyingPartyFault of the wire-type model.
package com.vmware.vim.binding.sso.admin.fault;

import com.vmware.vim.binding.sso.fault.ServiceFault;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Sign-on admin service fault NoSuchRelyingPartyFault.
 */
@wsdlName("SsoAdminFaultNoSuchRelyingPartyFault")
public class NoSuchRelyingPartyFault extends ServiceFault {

    private static final long serialVersionUID = 1L;

    public NoSuchRelyingPartyFault() {
    }

    public NoSuchRelyingPartyFault(String message) {
        super(message);
    }

    public NoSuchRelyingPartyFault(String message, Throwable cause) {
        super(message, cause);
    }
}
