// Stand-in for the sign-on server's SOAP binding data type SsoAdminExternalDomainObjectMapping.
package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Maps an object id to a directory object class and attributes.
 */
@wsdlName("SsoAdminExternalDomainObjectMapping")
@data
@propertyOrder({"objectId", "objectClass", "attributeMappings"})
public class ExternalDomainObjectMapping extends DynamicDataImpl {

    private static final long serialVersionUID = 1L;

    public String objectId;
    public String objectClass;
    public ExternalDomainAttributeMapping[] attributeMappings;

    public ExternalDomainObjectMapping() {
    }

    public ExternalDomainObjectMapping(String objectId, String objectClass, ExternalDomainAttributeMapping[] attributeMappings) {
        this.objectId = objectId;
        this.objectClass = objectClass;
        this.attributeMappings = attributeMappings;
    }

    public String getObjectId() {
        return this.objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getObjectClass() {
        return this.objectClass;
    }

    public void setObjectClass(String objectClass) {
        this.objectClass = objectClass;
    }

    public ExternalDomainAttributeMapping[] getAttributeMappings() {
        return this.attributeMappings;
    }

    public void setAttributeMappings(ExternalDomainAttributeMapping[] attributeMappings) {
        this.attributeMappings = attributeMappings;
    }

    @Override
    public String toString() {
        return "com.vmware.vim.binding.sso.admin.ExternalDomainObjectMapping:\n" + "objectId = " + this.objectId + ",\n" + "objectClass = " + this.objectClass + ",\n" + "attributeMappings = " + java.util.Arrays.toString(this.attributeMappings) + "\ninherited from " + super.toString();
    }
}
