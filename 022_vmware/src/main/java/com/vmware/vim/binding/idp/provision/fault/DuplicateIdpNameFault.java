/*
 * A ServiceFault carrying the idpName that clashed during createIdp, mapped to
 * IdpProvisionFaultDuplicateIdpNameFault. It is the only fault specific to createIdp in
 * ProvisioningService. The name is private and reached only through its getter and setter.
 */
package com.vmware.vim.binding.idp.provision.fault;

import com.vmware.vim.binding.idp.fault.ServiceFault;
import com.vmware.vim.binding.idp.version.version1;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

@versionClass(version1.class)
@wsdlName("IdpProvisionFaultDuplicateIdpNameFault")
@propertyOrder("idpName")
public class DuplicateIdpNameFault extends ServiceFault {

    private static final long serialVersionUID = 1L;
    
    /**
     * The version annotation on the field itself marks idpName as part of the version1 shape.
     */
    @versionClass(version1.class)
    private String idpName;

    /**
     * Leaves idpName null, so toString then prints "idpName = null".
     */
    public DuplicateIdpNameFault() {
    }

    public DuplicateIdpNameFault(String idpName) {
        this.idpName = idpName;
    }

    @versionClass(version1.class)
    public String getIdpName() {
        return idpName;
    }

    @versionClass(version1.class)
    public void setIdpName(String idpName) {
        this.idpName = idpName;
    }

    /**
     * With idpName "a", the output is the class name, ":", a newline, "idpName = a", a newline,
     * "inherited from ", and then the ServiceFault text.
     */
    public String toString() {
        StringBuilder objString = new StringBuilder(40);
        objString.append("com.vmware.vim.binding.idp.provision.fault.DuplicateIdpNameFault");
        objString.append(":\n");
        objString.append("idpName = ");
        objString.append(idpName);
        objString.append("\ninherited from ");
        objString.append(super.toString());
        return objString.toString();
    }
}
