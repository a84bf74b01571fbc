// Stand-in for the SOAP binding fault ExternalSTSCertChainInvalidTrustedPathFault of the wire-type model.
package com.vmware.vim.binding.sso.admin.fault;

import com.vmware.vim.binding.sso.fault.ServiceFault;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Sign-on admin service fault ExternalSTSCertChainInvalidTrustedPathFault.
 */
@wsdlName("SsoAdminFaultExternalSTSCertChainInvalidTrustedPathFault")
public class ExternalSTSCertChainInvalidTrustedPathFault extends ServiceFault {

    private static final long serialVersionUID = 1L;

    public ExternalSTSCertChainInvalidTrustedPathFault() {
    }

    public ExternalSTSCertChainInvalidTrustedPathFault(String message) {
        super(message);
    }

    public ExternalSTSCertChainInvalidTrustedPathFault(String message, Throwable cause) {
        super(message, cause);
    }
}
