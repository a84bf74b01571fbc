// Stand-in for the SOAP binding fault InvalidArgument of the wire-type model.
package com.vmware.vim.binding.vmodl.fault;

import com.vmware.vim.binding.vmodl.RuntimeFault;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * A request argument was rejected by the server.
 */
@wsdlName("InvalidArgument")
public class InvalidArgument extends RuntimeFault {

    private static final long serialVersionUID = 1L;

    public InvalidArgument() {
    }

    public InvalidArgument(String message) {
        super(message);
    }

    public InvalidArgument(String message, Throwable cause) {
        super(message, cause);
    }
}
