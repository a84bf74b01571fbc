// Stand-in for the SOAP binding fault DirectoryServiceConnectionFault of the wire-type model.
package com.vmware.vim.binding.sso.admin.fault;

import com.vmware.vim.binding.sso.fault.ServiceFault;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Sign-on admin service fault DirectoryServiceConnectionFault.
 */
@wsdlName("SsoAdminFaultDirectoryServiceConnectionFault")
public class DirectoryServiceConnectionFault extends ServiceFault {

    private static final long serialVersionUID = 1L;

    public DirectoryServiceConnectionFault() {
    }

    public DirectoryServiceConnectionFault(String message) {
        super(message);
    }

    public DirectoryServiceConnectionFault(String message, Throwable cause) {
        super(message, cause);
    }
}
