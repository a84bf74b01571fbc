// Stand-in for the component registry's service type data class.
package com.vmware.vcac.componentregistry.rest.stubs;

import java.io.Serializable;

/**
 * A service type: product id and type id; the service type id joins them with a dot.
 */
public class ServiceType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String productId;
    private String typeId;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getServiceTypeId() {
        return productId + "." + typeId;
    }
}
