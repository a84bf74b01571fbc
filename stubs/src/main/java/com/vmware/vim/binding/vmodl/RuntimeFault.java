// Stand-in for the SOAP binding runtime fault of the wire-type model.
package com.vmware.vim.binding.vmodl;

/**
 * Base of the faults any call may answer with, whatever its declared faults.
 */
@wsdlName("RuntimeFault")
public class RuntimeFault extends MethodFault {

    private static final long serialVersionUID = 1L;

    public RuntimeFault() {
    }

    public RuntimeFault(String message) {
        super(message);
    }

    public RuntimeFault(String message, Throwable cause) {
        super(message, cause);
    }
}
