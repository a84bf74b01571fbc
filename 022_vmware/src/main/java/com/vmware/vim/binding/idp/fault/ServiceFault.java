/*
 * A version1 fault mapped to IdpFaultServiceFault that extends MethodFault directly rather than
 * SecurityError. DuplicateIdpNameFault and IdpNotFoundFault build on it.
 */
package com.vmware.vim.binding.idp.fault;

import com.vmware.vim.binding.idp.version.version1;
import com.vmware.vim.binding.vmodl.MethodFault;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

@versionClass(version1.class)
@wsdlName("IdpFaultServiceFault")
public class ServiceFault extends MethodFault {

    private static final long serialVersionUID = 1L;

    public String toString() {
        // Subclasses call this through super.toString(), so their output nests this class name
        // inside their own.
        StringBuilder objString = new StringBuilder(0);
        objString.append("com.vmware.vim.binding.idp.fault.ServiceFault");
        objString.append(":\n");
        objString.append("\ninherited from ");
        objString.append(super.toString());
        return objString.toString();
    }
}
