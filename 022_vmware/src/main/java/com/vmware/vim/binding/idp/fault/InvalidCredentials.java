/*
 * An empty SecurityError subtype tied by annotations to the wire name IdpFaultInvalidCredentials
 * and to version1. ProvisioningService declares it for createIdp and listServices, but not for
 * deleteIdp.
 */
package com.vmware.vim.binding.idp.fault;

import com.vmware.vim.binding.idp.version.version1;
import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

@versionClass(version1.class)
@wsdlName("IdpFaultInvalidCredentials")
public class InvalidCredentials extends SecurityError {

    private static final long serialVersionUID = 1L;

    public String toString() {
        // The result is the class name, a colon, a blank line, then "inherited from" and the
        // superclass text, because this type adds no fields of its own.
        StringBuilder objString = new StringBuilder(0);
        objString.append("com.vmware.vim.binding.idp.fault.InvalidCredentials");
        objString.append(":\n");
        objString.append("\ninherited from ");
        objString.append(super.toString());
        return objString.toString();
    }
}
