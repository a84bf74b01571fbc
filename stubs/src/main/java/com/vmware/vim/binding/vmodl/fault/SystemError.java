// Stand-in for the SOAP binding fault SystemError of the wire-type model.
package com.vmware.vim.binding.vmodl.fault;

import com.vmware.vim.binding.vmodl.RuntimeFault;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * A server-side system failure; the reason says what failed.
 */
@wsdlName("SystemError")
public class SystemError extends RuntimeFault {

    private static final long serialVersionUID = 1L;

    private String reason;

    public SystemError() {
    }

    public SystemError(String reason) {
        super(reason);
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
