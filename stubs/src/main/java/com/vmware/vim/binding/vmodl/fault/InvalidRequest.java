// Stand-in for the SOAP binding fault InvalidRequest of the wire-type model.
package com.vmware.vim.binding.vmodl.fault;

import com.vmware.vim.binding.vmodl.RuntimeFault;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * The request was malformed.
 */
@wsdlName("InvalidRequest")
public class InvalidRequest extends RuntimeFault {

    private static final long serialVersionUID = 1L;

    public InvalidRequest() {
    }

    public InvalidRequest(String message) {
        super(message);
    }

    public InvalidRequest(String message, Throwable cause) {
        super(message, cause);
    }
}
