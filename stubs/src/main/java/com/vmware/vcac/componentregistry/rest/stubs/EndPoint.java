// Stand-in for the component registry's endpoint data class.
package com.vmware.vcac.componentregistry.rest.stubs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One endpoint of a registered service: id, owning service id, type, URL and trusted SSL thumbprints.
 */
public class EndPoint implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String serviceInfoId;
    private EndPointType endPointType;
    private String url;
    private List<String> sslTrusts = new ArrayList<String>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getServiceInfoId() {
        return serviceInfoId;
    }

    public void setServiceInfoId(String serviceInfoId) {
        this.serviceInfoId = serviceInfoId;
    }

    public EndPointType getEndPointType() {
        return endPointType;
    }

    public void setEndPointType(EndPointType endPointType) {
        this.endPointType = endPointType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<String> getSslTrusts() {
        return sslTrusts;
    }
}
