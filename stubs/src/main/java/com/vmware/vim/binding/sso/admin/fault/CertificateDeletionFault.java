// Stand-in for the SOAP binding fault CertificateDeletionFault of the wire-type model.
package com.vmware.vim.binding.sso.admin.fault;

import com.vmware.vim.binding.sso.fault.ServiceFault;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Sign-on admin service fault CertificateDeletionFault.
 */
@wsdlName("SsoAdminFaultCertificateDeletionFault")
public class CertificateDeletionFault extends ServiceFault {

    private static final long serialVersionUID = 1L;

    public CertificateDeletionFault() {
    }

    public CertificateDeletionFault(String message) {
        super(message);
    }

    public CertificateDeletionFault(String message, Throwable cause) {
        super(message, cause);
    }
}
