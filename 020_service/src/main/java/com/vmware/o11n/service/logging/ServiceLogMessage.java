package com.vmware.o11n.service.logging;

import java.io.Serializable;

/**
 * A log event to be written for an action on an object: severity, descriptions, object and user.
 */
public class ServiceLogMessage implements Serializable {

    /**
     * Fixed so that serialized instances stay readable after compatible changes to the class;
     * change it only when the serialized form changes incompatibly.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Severity is a plain int; the setter checks no range.
     */
    private int severity;
    private String shortDescription;
    private String longDescription;
    private String objectId;
    private String objectURI;
    /**
     * Every field may stay null, since no setter validates its value.
     */
    private String principal;

    public int getSeverity() {
        return severity;
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getObjectURI() {
        return objectURI;
    }

    public void setObjectURI(String objectURI) {
        this.objectURI = objectURI;
    }

    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }
}
