// Stand-in for the SOAP binding fault NotSupported of the wire-type model.
package com.vmware.vim.binding.vmodl.fault;

import com.vmware.vim.binding.vmodl.RuntimeFault;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * The operation is not supported by the server.
 */
@wsdlName("NotSupported")
public class NotSupported extends RuntimeFault {

    private static final long serialVersionUID = 1L;

    public NotSupported() {
    }

    public NotSupported(String message) {
        super(message);
    }

    public NotSupported(String message, Throwable cause) {
        super(message, cause);
    }
}
