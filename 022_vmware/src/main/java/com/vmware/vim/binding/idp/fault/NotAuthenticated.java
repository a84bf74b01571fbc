/*
 * An empty SecurityError subtype mapped to the wire name IdpFaultNotAuthenticated under version1.
 * All three ProvisioningService operations list it in both their fault annotations and their
 * throws clauses.
 */
package com.vmware.vim.binding.idp.fault;

import com.vmware.vim.binding.idp.version.version1;
import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

@versionClass(version1.class)
@wsdlName("IdpFaultNotAuthenticated")
public class NotAuthenticated extends SecurityError {

    private static final long serialVersionUID = 1L;

    public String toString() {
        // Like the other field-less faults, this prints its class name, a colon, a blank line,
        // "inherited from ", and then super.toString().
        StringBuilder objString = new StringBuilder(0);
        objString.append("com.vmware.vim.binding.idp.fault.NotAuthenticated");
        objString.append(":\n");
        objString.append("\ninherited from ");
        objString.append(super.toString());
        return objString.toString();
    }
}
