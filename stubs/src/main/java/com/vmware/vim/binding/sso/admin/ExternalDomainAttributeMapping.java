// Stand-in for the sign-on server's SOAP binding data type SsoAdminExternalDomainAttributeMapping.
package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Maps an attribute id to a directory attribute.
 */
@wsdlName("SsoAdminExternalDomainAttributeMapping")
@data
@propertyOrder({"attributeId", "attributeName"})
public class ExternalDomainAttributeMapping extends DynamicDataImpl {

    private static final long serialVersionUID = 1L;

    public String attributeId;
    public String attributeName;

    public ExternalDomainAttributeMapping() {
    }

    public ExternalDomainAttributeMapping(String attributeId, String attributeName) {
        this.attributeId = attributeId;
        this.attributeName = attributeName;
    }

    public String getAttributeId() {
        return this.attributeId;
    }

    public void setAttributeId(String attributeId) {
        this.attributeId = attributeId;
    }

    public String getAttributeName() {
        return this.attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    @Override
    public String toString() {
        return "com.vmware.vim.binding.sso.admin.ExternalDomainAttributeMapping:\n" + "attributeId = " + this.attributeId + ",\n" + "attributeName = " + this.attributeName + "\ninherited from " + super.toString();
    }
}
