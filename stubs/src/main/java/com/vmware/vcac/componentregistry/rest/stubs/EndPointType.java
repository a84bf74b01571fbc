// Stand-in for the component registry's endpoint type data class.
package com.vmware.vcac.componentregistry.rest.stubs;

import java.io.Serializable;

/**
 * Type of an endpoint: its type id and protocol.
 */
public class EndPointType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String typeId;
    private EndPointProtocol protocol;

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public EndPointProtocol getProtocol() {
        return protocol;
    }

    public void setProtocol(EndPointProtocol protocol) {
        this.protocol = protocol;
    }
}
