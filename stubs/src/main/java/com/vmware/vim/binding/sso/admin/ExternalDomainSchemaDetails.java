// Stand-in for the sign-on server's SOAP binding data type SsoAdminExternalDomainSchemaDetails.
package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * The object mappings of a directory schema.
 */
@wsdlName("SsoAdminExternalDomainSchemaDetails")
@data
@propertyOrder({"objectMappings"})
public class ExternalDomainSchemaDetails extends DynamicDataImpl {

    private static final long serialVersionUID = 1L;

    public ExternalDomainObjectMapping[] objectMappings;

    public ExternalDomainSchemaDetails() {
    }

    public ExternalDomainSchemaDetails(ExternalDomainObjectMapping[] objectMappings) {
        this.objectMappings = objectMappings;
    }

    public ExternalDomainObjectMapping[] getObjectMappings() {
        return this.objectMappings;
    }

    public void setObjectMappings(ExternalDomainObjectMapping[] objectMappings) {
        this.objectMappings = objectMappings;
    }

    @Override
    public String toString() {
        return "com.vmware.vim.binding.sso.admin.ExternalDomainSchemaDetails:\n" + "objectMappings = " + java.util.Arrays.toString(this.objectMappings) + "\ninherited from " + super.toString();
    }
}
