// Stand-in for the sign-on server's SOAP binding data type SsoAdminIdentitySource.
package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * A source of principals and its domains.
 */
@wsdlName("SsoAdminIdentitySource")
@data
@propertyOrder({"name", "domains"})
public class IdentitySource extends DynamicDataImpl {

    private static final long serialVersionUID = 1L;

    public String name;
    public Domain[] domains;

    public IdentitySource() {
    }

    public IdentitySource(String name, Domain[] domains) {
        this.name = name;
        this.domains = domains;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Domain[] getDomains() {
        return this.domains;
    }

    public void setDomains(Domain[] domains) {
        this.domains = domains;
    }

    @Override
    public String toString() {
        return "com.vmware.vim.binding.sso.admin.IdentitySource:\n" + "name = " + this.name + ",\n" + "domains = " + java.util.Arrays.toString(this.domains) + "\ninherited from " + super.toString();
    }
}
