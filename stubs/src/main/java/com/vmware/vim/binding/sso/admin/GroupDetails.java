// Stand-in for the sign-on server's SOAP binding data type SsoAdminGroupDetails.
package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Description of a group.
 */
@wsdlName("SsoAdminGroupDetails")
@data
@propertyOrder({"description"})
public class GroupDetails extends DynamicDataImpl {

    private static final long serialVersionUID = 1L;

    public String description;

    public GroupDetails() {
    }

    public GroupDetails(String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "com.vmware.vim.binding.sso.admin.GroupDetails:\n" + "description = " + this.description + "\ninherited from " + super.toString();
    }
}
