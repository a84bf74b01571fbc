// Stand-in for the infrastructure server fault NoClientCertificate (licence server API).
package com.vmware.vim.binding.vim.fault;

import com.vmware.vim.binding.vmodl.MethodFault;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * The server asked for a client certificate that was not sent.
 */
@wsdlName("NoClientCertificate")
public class NoClientCertificate extends MethodFault {

    private static final long serialVersionUID = 1L;

    public NoClientCertificate() {
    }

    public NoClientCertificate(String message) {
        super(message);
    }

    public NoClientCertificate(String message, Throwable cause) {
        super(message, cause);
    }
}
