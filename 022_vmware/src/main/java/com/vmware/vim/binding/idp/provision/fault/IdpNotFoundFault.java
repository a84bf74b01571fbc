/*
 * A ServiceFault naming an IDP that could not be found, mapped to
 * IdpProvisionFaultIdpNotFoundFault. ProvisioningService declares it for listServices and
 * deleteIdp. Its single private idpName field mirrors DuplicateIdpNameFault.
 */
package com.vmware.vim.binding.idp.provision.fault;

import com.vmware.vim.binding.idp.fault.ServiceFault;
import com.vmware.vim.binding.idp.version.version1;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

@versionClass(version1.class)
@wsdlName("IdpProvisionFaultIdpNotFoundFault")
@propertyOrder("idpName")
public class IdpNotFoundFault extends ServiceFault {

    private static final long serialVersionUID = 1L;
    
    /**
     * Holds the name the caller asked for. It is null when the no-argument constructor is used and
     * the setter is never called.
     */
    @versionClass(version1.class)
    private String idpName;

    public IdpNotFoundFault() {
    }

    public IdpNotFoundFault(String idpName) {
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
     * The starting capacity of 40 is below the class name's length alone, so the builder grows on
     * the first append. A null name prints as "null".
     */
    public String toString() {
        StringBuilder objString = new StringBuilder(40);
        objString.append("com.vmware.vim.binding.idp.provision.fault.IdpNotFoundFault");
        objString.append(":\n");
        objString.append("idpName = ");
        objString.append(idpName);
        objString.append("\ninherited from ");
        objString.append(super.toString());
        return objString.toString();
    }
}
