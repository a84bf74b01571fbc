// Stand-in for the sign-on server's SOAP binding data type SsoAdminSolutionDetails.
package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Description and certificate (base64 DER) of a solution user.
 */
@wsdlName("SsoAdminSolutionDetails")
@data
@propertyOrder({"description", "certificate"})
public class SolutionDetails extends DynamicDataImpl {

    private static final long serialVersionUID = 1L;

    public String description;
    public String certificate;

    public SolutionDetails() {
    }

    public SolutionDetails(String description, String certificate) {
        this.description = description;
        this.certificate = certificate;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCertificate() {
        return this.certificate;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    @Override
    public String toString() {
        return "com.vmware.vim.binding.sso.admin.SolutionDetails:\n" + "description = " + this.description + ",\n" + "certificate = " + this.certificate + "\ninherited from " + super.toString();
    }
}
