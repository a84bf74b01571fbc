/*
 * A version1 data object pairing a service type URI with its array of ServiceEndpoint entries.
 * ProvisioningService returns arrays of it from createIdp and listServices. Both properties are
 * public fields as well as getter and setter pairs, so either path reads and writes the same
 * state. The property order annotation lists type before endpoints, which matches the
 * constructor's parameter order.
 */
package com.vmware.vim.binding.idp.provision;

import com.vmware.vim.binding.idp.version.version1;
import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.list;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

import java.net.URI;

@versionClass(version1.class)
@wsdlName("IdpProvisionIdpService")
@data
@propertyOrder({"type", "endpoints"})
public class IdpService extends DynamicDataImpl {

    private static final long serialVersionUID = 1L;
    
    // Unlike ServiceEndpoint's trust anchor, this getter carries no optional marker.
    public URI type;
    // The list annotation on its accessors marks this as a multi-valued property. The array is
    // stored as passed, so the caller and this object share it.
    public com.vmware.vim.binding.idp.provision.ServiceEndpoint[] endpoints;

    // Leaves both fields null until the setters or fields are assigned.
    public IdpService() {
    }

    public IdpService(URI type, com.vmware.vim.binding.idp.provision.ServiceEndpoint[] endpoints) {
        this.type = type;
        this.endpoints = endpoints;
    }

    @versionClass(version1.class)
    public URI getType() {
        return type;
    }

    @versionClass(version1.class)
    public void setType(URI type) {
        this.type = type;
    }

    @list
    @versionClass(version1.class)
    public com.vmware.vim.binding.idp.provision.ServiceEndpoint[] getEndpoints() {
        return endpoints;
    }

    @list
    @versionClass(version1.class)
    public void setEndpoints(com.vmware.vim.binding.idp.provision.ServiceEndpoint[] endpoints) {
        this.endpoints = endpoints;
    }

    public String toString() {
        StringBuilder objString = new StringBuilder(80);
        objString.append("com.vmware.vim.binding.idp.provision.IdpService");
        objString.append(":\n");
        objString.append("type = ");
        objString.append(type);
        objString.append(",\n");
        objString.append("endpoints = ");
        // Appending an array calls its Object toString, so the text shows the array's type and
        // hash rather than each endpoint. A null array prints as "null".
        objString.append(endpoints);
        objString.append("\ninherited from ");
        objString.append(super.toString());
        return objString.toString();
    }
}
