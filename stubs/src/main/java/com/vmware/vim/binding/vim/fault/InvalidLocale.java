// Stand-in for the infrastructure server fault InvalidLocale (licence server API).
package com.vmware.vim.binding.vim.fault;

import com.vmware.vim.binding.vmodl.MethodFault;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * The locale given at login is unknown.
 */
@wsdlName("InvalidLocale")
public class InvalidLocale extends MethodFault {

    private static final long serialVersionUID = 1L;

    public InvalidLocale() {
    }

    public InvalidLocale(String message) {
        super(message);
    }

    public InvalidLocale(String message, Throwable cause) {
        super(message, cause);
    }
}
