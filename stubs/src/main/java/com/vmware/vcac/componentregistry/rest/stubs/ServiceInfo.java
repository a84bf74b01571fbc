// Stand-in for the component registry's service registration data class.
package com.vmware.vcac.componentregistry.rest.stubs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A registered service: id, name, owner (solution user), version, type, endpoints and free attributes.
 */
public class ServiceInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String nameMsgKey;
    private String ownerId;
    private String serviceVersion;
    private boolean singleInstance;
    private ServiceType serviceType;
    private List<EndPoint> endPoints = new ArrayList<EndPoint>();
    private Map<String, String> attributes = new LinkedHashMap<String, String>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameMsgKey() {
        return nameMsgKey;
    }

    public void setNameMsgKey(String nameMsgKey) {
        this.nameMsgKey = nameMsgKey;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getServiceVersion() {
        return serviceVersion;
    }

    public void setServiceVersion(String serviceVersion) {
        this.serviceVersion = serviceVersion;
    }

    public boolean isSingleInstance() {
        return singleInstance;
    }

    public void markAsSingleInstance() {
        this.singleInstance = true;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public void setServiceType(ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    public List<EndPoint> getEndPoints() {
        return endPoints;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public void putAttribute(String key, String value) {
        attributes.put(key, value);
    }
}
