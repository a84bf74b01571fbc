// Stand-in for the sign-on server's SOAP binding data type SsoAdminDomain.
package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * A domain of an identity source and its alias.
 */
@wsdlName("SsoAdminDomain")
@data
@propertyOrder({"name", "alias"})
public class Domain extends DynamicDataImpl {

    private static final long serialVersionUID = 1L;

    public String name;
    public String alias;

    public Domain() {
    }

    public Domain(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return this.alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public String toString() {
        return "com.vmware.vim.binding.sso.admin.Domain:\n" + "name = " + this.name + ",\n" + "alias = " + this.alias + "\ninherited from " + super.toString();
    }
}
