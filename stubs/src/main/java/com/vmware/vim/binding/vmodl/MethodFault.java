// Stand-in for the SOAP binding base fault of the wire-type model (unchecked, as callers throw it undeclared).
package com.vmware.vim.binding.vmodl;

/**
 * Base of every fault a server answers with; may carry the fault that caused it.
 */
@wsdlName("MethodFault")
public class MethodFault extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private MethodFault faultCause;

    public MethodFault() {
    }

    public MethodFault(String message) {
        super(message);
    }

    public MethodFault(String message, Throwable cause) {
        super(message, cause);
    }

    public MethodFault getFaultCause() {
        return faultCause;
    }

    public void setFaultCause(MethodFault faultCause) {
        this.faultCause = faultCause;
    }
}
