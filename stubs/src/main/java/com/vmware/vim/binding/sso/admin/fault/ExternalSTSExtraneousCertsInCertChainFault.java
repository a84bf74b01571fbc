// Stand-in for the SOAP binding fault ExternalSTSExtraneousCertsInCertChainFault of the wire-type model.
package com.vmware.vim.binding.sso.admin.fault;

import com.vmware.vim.binding.sso.fault.ServiceFault;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Sign-on admin service fault ExternalSTSExtraneousCertsInCertChainFault.
 */
@wsdlName("SsoAdminFaultExternalSTSExtraneousCertsInCertChainFault")
public class ExternalSTSExtraneousCertsInCertChainFault extends ServiceFault {

    private static final long serialVersionUID = 1L;

    public ExternalSTSExtraneousCertsInCertChainFault() {
    }

    public ExternalSTSExtraneousCertsInCertChainFault(String message) {
        super(message);
    }

    public ExternalSTSExtraneousCertsInCertChainFault(String message, Throwable cause) {
        super(message, cause);
    }
}
