// Stand-in for the sign-on server's SOAP binding data type SsoPrincipalId.
package com.vmware.vim.binding.sso;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Names a principal: name and domain.
 */
@wsdlName("SsoPrincipalId")
@data
@propertyOrder({"name", "domain"})
public class PrincipalId extends DynamicDataImpl {

    private static final long serialVersionUID = 1L;

    public String name;
    public String domain;

    public PrincipalId() {
    }

    public PrincipalId(String name, String domain) {
        this.name = name;
        this.domain = domain;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDomain() {
        return this.domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    @Override
    public String toString() {
        return "com.vmware.vim.binding.sso.PrincipalId:\n" + "name = " + this.name + ",\n" + "domain = " + this.domain + "\ninherited from " + super.toString();
    }
}
